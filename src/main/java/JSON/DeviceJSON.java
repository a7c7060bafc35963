package JSON;

import org.json.JSONObject;

/**
 * DeviceJSON class represents a helper to parse a remote device JSON data
 */
public class DeviceJSON extends JSONBase {

    public String DeviceID;

    public DeviceJSON(String data) {
        super(data);

        // Only a successful response is read. A missing deviceid turns result false.
        if (result) {

            try {

                DeviceID =   ((JSONObject)message).getString("deviceid");

            } catch (Exception e) {
                result = false;
            }
        }
    }
}
