/*
 * Parses the server envelope every response parser builds on: a result of "success" in any case
 * sets result and keeps the raw message, otherwise the message text becomes error. Certain errors
 * also sign the user out or unregister the device. Any exception, including one from those calls,
 * leaves result false and error "Parsing Error".
 */
package JSON;

import raldebex.Managers.Classes.DeviceManager;
import raldebex.Managers.Classes.UserManager;

import org.json.JSONObject;

/**
 * JSONBase class represents a helper to parse a remote JSON data
 */
public class JSONBase {

    public Object message;
    public boolean result;
    public String error;

    public JSONBase (String data) {

    	try {
			JSONObject dataJSON = new JSONObject(data);

			if (dataJSON.getString("result").equalsIgnoreCase("success")) {
				result = true;
				message = dataJSON.get("message");
                return;
			} else {
                result = false;

                error = dataJSON.getString("message");
                if (error.equalsIgnoreCase("invalid access token")) {
                    UserManager.defaultManager.SignOut(false);
                } else if (error.startsWith("invalid device") || error.equalsIgnoreCase("Unregistered device")) {
                    DeviceManager.defaultManager.unRegister(true);
                }
                return;
            }

		} catch (Exception e) {
            result = false;
            // Handle parsing error
            error = "Parsing Error";

        }
    }

}
