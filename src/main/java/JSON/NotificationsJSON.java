/*
 * Runs the JSONBase envelope parsing; getNotifications returns null whatever the response
 * contains.
 */
package JSON;

import java.util.ArrayList;

import raldebex.DataTypes.NotificationInfo;

public class NotificationsJSON extends JSONBase {

    public NotificationsJSON(String data) {
        super(data);
    }

    public ArrayList<NotificationInfo> getNotifications() {

        return null;
    }
}
