package raldebex.DataTypes;

/**
 * One notification setting row: the name's string id, whether it is on, and the details' string
 * id (0 for no details).
 */
public class NotificationInfo {

	public int notificationNameResourceID;
	public boolean notificationChecked;
	public int notificationDetailsID;

	public NotificationInfo(int nameResourceID, boolean checked, int detailsID) {
		notificationNameResourceID = nameResourceID;
		notificationChecked = checked;
		notificationDetailsID = detailsID;
	}

	/**
	 * A separate copy with the same values.
	 */
	@Override
	public NotificationInfo clone() {
		return new NotificationInfo(notificationNameResourceID, notificationChecked, notificationDetailsID);
	}

}
