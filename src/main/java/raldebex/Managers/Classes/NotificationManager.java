/*
 * Keeps the user's push-notification preferences and syncs them with the server.
 * fillNotificationList reads four toggles from SettingsDB into notList, and setAllowDisableState
 * writes the master toggle back. pushNotficationItems posts a list of toggles with the device
 * token to the update endpoint, and getData issues a GET to a per-user device path. Both requests
 * carry the PushNotficationSettings type, so connectionSucceeded and connectionFailed report
 * either one through the save listener, which also receives the loading flag. The token must be
 * set with setGCMSerialNumber before a push, because it is read while the post body is built.
 */
package raldebex.Managers.Classes;

import DB.SettingsDB;

import JSON.NotificationsJSON;

import android.util.Log;

import com.selrario.menassah.Home;
import com.selrario.menassah.R;

import java.net.URI;
import java.util.ArrayList;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.NotificationInfo;
import raldebex.Enums.MPCConnectionType;
import raldebex.Managers.Interfaces.IGetData;
import raldebex.Managers.Interfaces.ISaveListener;
import raldebex.Managers.Interfaces.OnGetDataFailedListener;
import raldebex.Managers.Interfaces.OnGetDataSucceededListener;
import raldebex.Managers.Interfaces.OnIsGettingDataChangedListener;

import org.apache.http.message.BasicNameValuePair;

public class NotificationManager extends MPCManagerBase implements IGetData
{
	// region

	// is getting data
	protected boolean _isGettingData;

	protected OnIsGettingDataChangedListener _isGettingDataChangedListener;
	private OnGetDataSucceededListener dataScuccessListener;
	private OnGetDataFailedListener dataFailedListener;

	protected ArrayList<NotificationInfo> notList;
	private ISaveListener savelistener;
	/**
	 * Posted as "device_token"; null until setGCMSerialNumber is called.
	 */
	private String gcmSerialNumber;

	// endregion

	// region Init
	public NotificationManager(MPCConnectionsManager mgr)
	{
		super(mgr);
	}

	public void setOnIsGettingDataChangedListener(OnIsGettingDataChangedListener listener)
	{
		_isGettingDataChangedListener = listener;
	}

	public OnIsGettingDataChangedListener getOnIsGettingDataChangedListener()
	{
		return _isGettingDataChangedListener;
	}

	// endregion

	public void pushNotficationItems(ArrayList<NotificationInfo> list)
	{
		// Any failure here, including a malformed URI, is only logged. The save listener is not
		// told, and its loading flag is never raised, because that call comes after POSTRequest.
		try
		{
			if (list != null)
			{

				MPCConnection con = _connectionsManager.createConnection(true);

				String path = pushNotficatoinURL();

				if(path!=null)
				{
					con.setURL(new URI(path));

					con.type = MPCConnectionType.PushNotficationSettings;

					con.addPostValue(new BasicNameValuePair("device_token", getGCMSerialNumber()));
					for (NotificationInfo notificationInfo : list) {
						// The master AllowDisable toggle has no server key in
						// convertResourceIDToString, so it is left out of the body. Every other
						// entry becomes key=1 or key=0; e.g. a checked global feed entry posts
						// global_push_notification=1.
						if(notificationInfo.notificationNameResourceID!=R.string.notifications_AllowDisable )
						{
							BasicNameValuePair bnVlaue=new BasicNameValuePair(convertResourceIDToString(notificationInfo.notificationNameResourceID),convertBooleanTo01(notificationInfo.notificationChecked));
							con.addPostValue(bnVlaue);
						}
					}
					//android only for playlist & comments push notification
					con.addPostValue(new BasicNameValuePair("playlist_push_notification", "1"));
					con.addPostValue(new BasicNameValuePair("comment_push_notification","1"));
					con.setConnectionListener(this);
					// The loading flag is raised only after the request has been handed off;
					// connectionSucceeded or connectionFailed lowers it again.
					con.POSTRequest();
					// Connection Manager is getting data now
					if (getSavelistener() != null)
						savelistener.saveIsLoadingChanged(true);
				}
			}
		}
		catch (Exception ex)
		{
			Log.i("notificatoin manager","push notification method "+ex.toString());
		}
	}

	/**
	 * Returns null when apiURL() has none, and pushNotficationItems then sends nothing; otherwise
	 * the result is the base URL plus "/updatedevice_push_notifications".
	 */
	public String pushNotficatoinURL()
	{
		StringBuilder sb = new StringBuilder();
		String apiURL = apiURL();

		if (apiURL == null)
			return null;

		sb.append(apiURL());

		// The api url
		sb.append("/updatedevice_push_notifications");

		return sb.toString();
	}

	private String convertBooleanTo01(boolean value)
	{
		if(value)
			return "1";
		else
			return "0";
	}

	/**
	 * Maps the three per-feed string resource IDs to their post keys; any other ID, AllowDisable
	 * included, yields null.
	 */
	private String convertResourceIDToString(int resID)
	{
		if(resID==R.string.notifications_daily)
		{
			return "daily_push_notification";
		}
		else if (resID==R.string.notifications_globalfeed)
		{
			return "global_push_notification";

		}
		else if (resID==R.string.notifications_myfeed)
		{
			return "myfeed_push_notification";
		}
		return null;
	}

	// region List Manager


	public void fillNotificationList()
	{
		boolean checked;
		NotificationInfo notfObj;
		// The list is rebuilt from scratch on every call, so edits made to the old list are
		// dropped in favour of the stored states. The order is fixed: AllowDisable first, then
		// global feed, my feed and daily. Only AllowDisable has no details resource, shown by the
		// 0.
		notList=new ArrayList<NotificationInfo>();

		checked = checkNotficationStateDB(R.string.notifications_AllowDisable);
		notfObj = new NotificationInfo(R.string.notifications_AllowDisable, checked, 0);
		notList.add(notfObj);


        checked=checkNotficationStateDB(R.string.notifications_globalfeed);
		  notfObj=new NotificationInfo(R.string.notifications_globalfeed,checked,R.string.notifications_globalfeed_details);
		  notList.add(notfObj);


		checked=checkNotficationStateDB(R.string.notifications_myfeed);
		notfObj=new NotificationInfo(R.string.notifications_myfeed,checked,R.string.notifications_myfeed_details);
		notList.add(notfObj);


		checked = checkNotficationStateDB(R.string.notifications_daily);
		notfObj = new NotificationInfo(R.string.notifications_daily, checked, R.string.notifications_daily_details);
		notList.add(notfObj);
	}

	/**
	 * Opens a new SettingsDB on Home.sharedActivity for each call, so that activity must exist;
	 * the result is whatever the database holds for this resource ID.
	 */
	public boolean checkNotficationStateDB(int notificationName)
	{
		boolean state;
		SettingsDB db = new SettingsDB(Home.sharedActivity);
		 state = db.loadNotificationStatus(notificationName);
		return state;
	}


	// endregion

	// region IGetData & DataFeed
	@Override
	public void getData()
	{
		try
		{
			MPCConnection con = _connectionsManager.createConnection(false);

			String path = getDataPath();
			// No device secret yet: nothing is sent.
			if (path == null)
				return;

			con.setURL(new URI(path));

			con.setConnectionListener(this);

			con.type = MPCConnectionType.PushNotficationSettings;

			con.GETRequest();
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Builds apiURL + "/updatedevice/" + the default user manager's value, or "/0" when there is
	 * no manager; e.g. the value "abc" gives ".../updatedevice/abc". Returns null when there is no
	 * API URL.
	 */
	public String getDataPath() {
		StringBuilder sb = new StringBuilder();
		String apiURL = apiURL();
		if (apiURL == null)
			return null;
		sb.append(apiURL);

		// The api url
		sb.append("/updatedevice");
		if(UserManager.defaultManager==null)
			sb.append("/0");
		else
			sb.append("/"+UserManager.defaultManager.getValue());

		return sb.toString();
	}

	@Override
	public boolean isGettingData() {
		return _isGettingData;
	}

	@Override
	public void setIsGettingData(boolean value) {
		// The listener fires only on a real change, so repeated sets with the same value are
		// silent.
		if (_isGettingData != value)
		{
			_isGettingData = value;

			if (getOnIsGettingDataChangedListener() != null)
				getOnIsGettingDataChangedListener()
						.feedIsGettingDataChanged(value);
		}
	}
	// endregion
	// region datasuccess


	public void setDataSuccessListener(OnGetDataSucceededListener listener) {
		dataScuccessListener = listener;
	}

	public OnGetDataSucceededListener getDataSuccessListener() {
		return dataScuccessListener;
	}

	public void setDataFailedListener(OnGetDataFailedListener listener) {
		dataFailedListener = listener;
	}

	public OnGetDataFailedListener getDataFailedListener() {
		return dataFailedListener;
	}

	// endregion

	@Override
	public void connectionSucceeded(MPCConnection connection)
	{
		super.connectionSucceeded(connection);
		NotificationsJSON json=new NotificationsJSON(connection.responseString);
		// Both the GET from getData and the POST from pushNotficationItems use this type, so a
		// reply to either one reaches the save listener. The JSON is parsed before the type is
		// checked.
		if (connection.type == MPCConnectionType.PushNotficationSettings)
		{
			if(json.result)
			{
				Log.i("NotificationManger", "connection success");
				if(getSavelistener()!=null)
				{
					savelistener.saveSucceeded();
				}

			}
			else
			{
				// A false result is only logged and saveFailed is not called; the loading flag
				// below is still cleared.
				String s=connection.responseString;
				Log.i("NotificationManger","connection success but it has Error "+s);
			}
			if(getSavelistener()!=null)
				savelistener.saveIsLoadingChanged(false);
		}
	}

	@Override
	public void connectionFailed(MPCConnection connection)
	{
		// Runs for every connection type, unlike the success path. The flag is cleared before
		// saveFailed, so the listener is in an idle state while it handles the error.
		super.connectionFailed(connection);
		Log.i("NotificationManger","connection failed");
		if(getSavelistener()!=null)
		{
			savelistener.saveIsLoadingChanged(false);
			savelistener.saveFailed(connection._exception);
		}
	}


	public ArrayList<NotificationInfo> getNotificationsList()
	{
		return notList;
	}

	/**
	 * notList must already be built by fillNotificationList, or the loop throws. Each AllowDisable
	 * entry is updated in memory and persisted, which keeps the list and SettingsDB in step.
	 */
	public void setAllowDisableState(boolean value)
	{
		SettingsDB db = new SettingsDB(Home.sharedActivity);
		for (NotificationInfo notificationInfo : notList)
		{
			if(notificationInfo.notificationNameResourceID==R.string.notifications_AllowDisable){
				notificationInfo.notificationChecked=value;
				db.saveNotificationStatus(value, notificationInfo.notificationNameResourceID);
			}
		}
	}


	public ISaveListener getSavelistener() {
		return savelistener;
	}

	public void setSavelistener(ISaveListener savelistener) {
		this.savelistener = savelistener;
	}

	public void setGCMSerialNumber(String gcmSerial) {
		this.gcmSerialNumber=gcmSerial;
	}

	public String getGCMSerialNumber() {
		return this.gcmSerialNumber;
	}


}
