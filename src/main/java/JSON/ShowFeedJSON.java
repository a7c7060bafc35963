package JSON;

import raldebex.DataTypes.Show;

import org.json.JSONObject;

/**
 * ShowFeedJSON class represents a helper to parse a remote Show JSON data
 */
public class ShowFeedJSON extends ShowJSON {


    public ShowFeedJSON(String data) {
        super(data);
    }

    /**
     * Treats the whole message object as a single show record.
     */
    public Show getShow () {

        return getShowFromJSONObject((JSONObject)message);
    }
}
