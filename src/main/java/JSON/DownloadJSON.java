package JSON;

import org.json.JSONObject;

/**
 * DownloadJSON class represents a helper to parse a remote download JSON data
 */
public class DownloadJSON extends JSONBase {

    public DownloadJSON (String data) {
        super(data);
    }

    /**
     * Returns null when the response failed or has no file_path.
     */
    public String getFilePath() {

        String path = null;

        if (result) {
            try {
                path =   ((JSONObject)message).getString("file_path");
            } catch (Exception e) {
            }
        }
        return path;
    }
}
