package notification;

import java.util.Calendar;

/**
 * Listener for changes of local notifications
 */

public interface OnLocalNotifcationListener {

	/**
	 * Called when a local notification is changed
	 */
	public void onLocalNotificationChange(Object mComingData);

	/**
	 * Called when a local notification is updated
	 * 
	 * @param mClone
	 * @param localNotification
	 * @param mTimeid
	 */
	public void onLocalNotificationUpdate(Calendar mClone,
			String localNotification,int mTimeid);

}
