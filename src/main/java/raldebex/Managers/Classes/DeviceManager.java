/*
 * Keeps the device id that a server registration returns. The id is loaded from SettingsDB, and
 * when none is stored a POST registration request is built from the device info. The id is stored
 * on success, and listeners held through weak references are told of status changes, success or
 * failure. It also sends update requests when the OS level or app version rises. A successful
 * response schedules local notifications from its "local_push_notifications" array.
 * Home.sharedActivity must be set before construction, since every SettingsDB access goes through
 * it.
 */
package raldebex.Managers.Classes;

import DB.SettingsDB;

import JSON.DeviceJSON;

import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.selrario.menassah.Home;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.DeviceInfo;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Interfaces.ISecretValue;
import raldebex.Managers.Interfaces.ISecretValueListener;

import notification.NotificationHelper;
import notification.OnLocalNotifcationListener;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager extends MPCManagerBase implements ISecretValue,
		OnLocalNotifcationListener {

	public static DeviceManager defaultManager;

	/**
	 * Sent as "app_ver" with every request and compared with the stored app version in
	 * checkAppVersion.
	 */
	private static final int APP_VERSION = 8;
	private static int OS_VERSION = Build.VERSION.SDK_INT;

	private String _secretValue;
	private SecretValueStatus _valueStatus;
	/**
	 * Null whenever no listeners are registered; reads check for null, and the list is dropped
	 * after each final success or failure report.
	 */
	private List<WeakReference<ISecretValueListener>> _secretValueListeners;

	public interface OnAppVersionUpdatedListener {
		public void onAppVersionUpdated(int oldVersion, int newVersion);
	}

	private OnAppVersionUpdatedListener _appVersionUpdatedListener;

	public void setOnAppVersionUpdatedListener(
			OnAppVersionUpdatedListener listener) {
		_appVersionUpdatedListener = listener;
	}

	public OnAppVersionUpdatedListener getOnAppVersionUpdatedListener() {
		return _appVersionUpdatedListener;
	}

	/**
	 * Entries whose listener has been garbage collected are skipped. With removeAfterReporting
	 * true the whole list is dropped, so callers must add themselves again for later requests.
	 */
	private void reportSuccessToListeners(boolean removeAfterReporting) {
		if (_secretValueListeners != null) {
			for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
				if (listener.get() != null) {
					listener.get().secretValueSucceeded();
				}
			}
		}
		if (removeAfterReporting) {
			_secretValueListeners = null;
		}
	}

	private void reportFail(MPCConnection con, boolean removeAfterReporting) {
		if (_secretValueListeners != null) {
			for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
				if (listener.get() != null) {
					listener.get().secretValueFailed(con);
				}
			}
		}
		if (removeAfterReporting) {
			_secretValueListeners = null;
		}
	}

	/**
	 * Loading first means a stored id is in memory before any request is sent, so getValue will
	 * not start a needless registration.
	 */
	public DeviceManager(MPCConnectionsManager conManager) {
		super(conManager);
		loadValue();
		if (checkOsVersion()){
			updateDevice();
		}
	}

	@Override
	public SecretValueStatus getStatus() {
		return _valueStatus;
	}

	@Override
	public void setStatus(SecretValueStatus st) {
		// Listeners hear only real changes, so setting the same status twice sends one
		// notification.
		if (_valueStatus != st) {
			_valueStatus = st;
			if (_secretValueListeners != null) {
				for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
					if (listener.get() != null) {
						listener.get().secretValueStatusChanged(_valueStatus);
					}
				}
			}
		}
	}

	@Override
	public void saveValue(String v) {
		SettingsDB db = new SettingsDB(Home.sharedActivity.getApplicationContext());
		db.saveDeviceID(v);
	}

	public void deleteValue() {
		SettingsDB db = new SettingsDB(Home.sharedActivity.getApplicationContext());
		db.removeDeviceID();
	}

	@Override
	public void loadValue() {
		SettingsDB db = new SettingsDB(Home.sharedActivity.getApplicationContext());
		setValue(db.loadDeviceID());
	}

	@Override
	public void setValue(String v) {
		// Both branches leave _secretValue equal to v, including null, which is how unRegister
		// clears it.
		if (this._secretValue == null) {
			this._secretValue = v;
		} else {
			if (!this._secretValue.equals(v)) {
				this._secretValue = v;
			}
		}
	}

	/**
	 * Returns the stored device id; when none is stored yet, starts a device
	 * registration request and returns null.
	 */
	@Override
	public String getValue() {
		// The Loading check keeps repeated calls from starting a second registration while one is
		// pending; status moves to Loading only after POSTRequest is issued.
		if (_secretValue != null) {
			return _secretValue;
		} else if (getStatus() != SecretValueStatus.Loading) {
			MPCConnection con = _connectionsManager.createConnection(false);
			if (con != null) {
				try {
					DeviceInfo deviceInfo = _connectionsManager.getDeviceInfo();
					BasicNameValuePair osValue = new BasicNameValuePair("OS",
							deviceInfo.OS);
					con.addPostValue(osValue);
					BasicNameValuePair osversion = new BasicNameValuePair(
							"OSVersion", deviceInfo.OSVersion);
					con.addPostValue(osversion);
					BasicNameValuePair Model = new BasicNameValuePair("Model",
							deviceInfo.Model);
					con.addPostValue(Model);
					BasicNameValuePair Manufacturer = new BasicNameValuePair(
							"Manufacturer", deviceInfo.Manufacturer);
					con.addPostValue(Manufacturer);
					BasicNameValuePair density = new BasicNameValuePair(
							"Density", deviceInfo.Density);
					con.addPostValue(density);
					BasicNameValuePair ScreenSize = new BasicNameValuePair(
							"ScreenSize", deviceInfo.ScreenSize);
					con.addPostValue(ScreenSize);
					BasicNameValuePair Resolution = new BasicNameValuePair(
							"Resolution", deviceInfo.Resolution);
					con.addPostValue(Resolution);

					// The push token is sent only when the activity exists and GCM returns a
					// registration id.
					if (Home.sharedActivity != null) {
						String gcmKey = GCMRegistrar
								.getRegistrationId(Home.sharedActivity);
						if (gcmKey != null) {
							BasicNameValuePair bnvGCMSerial = new BasicNameValuePair(
									"device_token", gcmKey);
							con.addPostValue(bnvGCMSerial);
						}
					}

					BasicNameValuePair app_ver = new BasicNameValuePair(
							"app_ver", Integer.toString(APP_VERSION));
					con.addPostValue(app_ver);

					con.type = MPCConnectionType.DeviceRegisteration;
					con.setConnectionListener(this);
					con.setURL(new URI(registerDeviceURL()));
					con.POSTRequest();
					setStatus(SecretValueStatus.Loading);
				} catch (Exception e) {
					// Any failure while building or sending, such as a malformed URI, marks the
					// status as Error; the caller still gets null.
					setStatus(SecretValueStatus.Error);
				}

			}
		}
		return null;
	}

	/**
	 * Clears the id in memory and in the database and resets the status to None, so a following
	 * getValue is not blocked by the Loading check. With loadNewValue true a new registration
	 * starts at once.
	 */
	public void unRegister(boolean loadNewValue) {
		setValue(null);
		deleteValue();
		setStatus(SecretValueStatus.None);
		if (loadNewValue) {
			getValue();
		}
	}

	protected String registerDeviceURL() {
		StringBuilder stringBuilder = new StringBuilder();
		// The host comes from the system property when it is set, otherwise from the built-in
		// default, and the two fixed path segments follow it.
		stringBuilder.append(System.getProperty("menassah.register.host", "https://www.api.sample-service.example"));
		stringBuilder.append("/YOUR_APPLICATION_ID");
		stringBuilder.append("/registerdevice");
		return stringBuilder.toString();
	}

	@Override
	public void connectionFailed(MPCConnection connection) {
		setStatus(SecretValueStatus.Error);
		reportFail(connection, true);
	}

	@Override
	public void connectionSucceeded(MPCConnection connection) {
		// Handles both registration and update responses, told apart by connection.type further
		// down.
		String response = connection.responseString;
		DeviceJSON json = new DeviceJSON(response);
		if (json.result) {
			setValue(json.DeviceID);
			// After setValue, getValue returns the new id, so that id is what gets persisted.
			saveValue(getValue());
			setStatus(SecretValueStatus.Done);
			try {
				// A JSONException here is only logged, so listeners are still told of success.
				onLocalNotificationChange(((JSONObject)json.message).get("local_push_notifications"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reportSuccessToListeners(true);
			// Stored versions are saved only once the server accepts an update, so a failed update
			// is retried on a later check.
			if (connection.type==MPCConnectionType.UpdateDevice){
				SettingsDB setting = new SettingsDB(Home.sharedActivity);
				setting.saveOsVersion(OS_VERSION);
				setting.SaveAppVersion(APP_VERSION);
				Log.i("DeviceManager", "saved");
			}
		} else {
			setStatus(SecretValueStatus.Error);
			reportFail(connection, true);
		}
	}

	/**
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * Listeners Section
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * **/

	public ISecretValueListener getListener(ISecretValueListener listener) {
		// Called from addSecretValueListener after the list has been created there.
		for (WeakReference<ISecretValueListener> ref : _secretValueListeners) {
			if (ref.get() != null && ref.get().equals(listener)) {
				return ref.get();
			}
		}
		return null;
	}

	@Override
	public void addSecretValueListener(ISecretValueListener listener) {
		if (_secretValueListeners == null) {
			_secretValueListeners = new ArrayList<WeakReference<ISecretValueListener>>();
		}
		Object obj = getListener(listener);
		// Adding a listener that is already present does nothing, which prevents duplicate
		// callbacks.
		if (obj == null) {
			_secretValueListeners.add(new WeakReference<ISecretValueListener>(
					listener));
		}
	}

	@Override
	public void removeSecretValueListener(ISecretValueListener listener) {
		if (_secretValueListeners != null) {
			// the list holds weak references, so match on the referenced listener
			for (int i = _secretValueListeners.size() - 1; i >= 0; i--) {
				ISecretValueListener current = _secretValueListeners.get(i).get();
				if (current != null && current.equals(listener)) {
					_secretValueListeners.remove(i);
				}
			}
			// An empty list is replaced by null to match the null checks used everywhere else.
			if (_secretValueListeners.isEmpty()) {
				_secretValueListeners = null;
			}
		}
	}

	/**
	 * These listener callbacks do nothing in this class.
	 */
	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
	}

	@Override
	public void secretValueSucceeded() {

	}

	@Override
	public void secretValueIsLoading(boolean loading) {

	}

	@Override
	public void secretValueFailed(MPCConnection errorCode) {

	}

	/**
	 * Example: stored 7 and APP_VERSION 8 with tutorial status false, so an update is sent, the
	 * listener gets (7, 8) and true is returned. With tutorial status true, nothing happens and
	 * false is returned.
	 */
	public boolean checkAppVersion() {
		SettingsDB setting = new SettingsDB(Home.sharedActivity);
		int loadedAppVer = setting.LoadAppVersion();
		boolean updated=false;
		if (APP_VERSION > loadedAppVer) {

			if (!setting.loadTutorialStatus() )
			{

				updateDevice();

				if (getOnAppVersionUpdatedListener() != null) {
					getOnAppVersionUpdatedListener().onAppVersionUpdated(
							loadedAppVer, APP_VERSION);
				}
				updated=true;
			}
		}
		return updated;
	}


	public boolean checkOsVersion(){
		SettingsDB setting = new SettingsDB(Home.sharedActivity);
		int loadedOSVer= setting.loadOsVersion();
		boolean updated = false;
		// A stored value of -1 is skipped, so no update is sent then. Example: stored 19 and
		// device 21, so 21 is saved and an update is sent.
		if (OS_VERSION > loadedOSVer&& loadedOSVer!=-1){
			setting.saveOsVersion(OS_VERSION);
			updated = true;
			updateDevice();
		}
		return updated;

	}


	public void updateDevice() {
		MPCConnection con = _connectionsManager.createConnection(false);
		if (con != null) {
			try {
				DeviceInfo deviceInfo = _connectionsManager.getDeviceInfo();
				BasicNameValuePair osValue = new BasicNameValuePair("OS", deviceInfo.OS);
					con.addPostValue(osValue);
					BasicNameValuePair osversion = new BasicNameValuePair("OSVersion",	deviceInfo.OSVersion);
					con.addPostValue(osversion);
					BasicNameValuePair Model = new BasicNameValuePair("Model",
							deviceInfo.Model);
					con.addPostValue(Model);
					BasicNameValuePair Manufacturer = new BasicNameValuePair(
							"Manufacturer", deviceInfo.Manufacturer);
					con.addPostValue(Manufacturer);
					BasicNameValuePair density = new BasicNameValuePair(
							"Density", deviceInfo.Density);
					con.addPostValue(density);
					BasicNameValuePair ScreenSize = new BasicNameValuePair(
							"ScreenSize", deviceInfo.ScreenSize);
					con.addPostValue(ScreenSize);
					BasicNameValuePair Resolution = new BasicNameValuePair(
							"Resolution", deviceInfo.Resolution);
					con.addPostValue(Resolution);

					BasicNameValuePair app_ver = new BasicNameValuePair(
							"app_ver", Integer.toString(APP_VERSION));
					con.addPostValue(app_ver);

					con.type = MPCConnectionType.UpdateDevice;
					con.setConnectionListener(this);
					con.setURL(new URI(updateUrl()));
					con.POSTRequest();
				} catch (Exception e) {
					setStatus(SecretValueStatus.Error);
				}
		}

	}

	public String updateUrl() {
		StringBuilder url = new StringBuilder();
		String api = apiURL();
		// apiURL comes from the base class; a null result gives a null URL, which makes new URI
		// throw in updateDevice and sets the Error status.
		if (api == null)
		{
			url = null;
		} else
		{
			url.append(apiURL());
			url.append("/updatedevice");
		}
		return (url ==null)?null:url.toString();
	}

	@Override
	public void onLocalNotificationUpdate(Calendar mComingCalendar,
			String mComingText, int mID) {
		// The entry's position in the array is passed as its id, so each position keeps the same
		// id across updates.
		NotificationHelper
				.setmLocalNotifcationDATA(mComingCalendar, mComingText, mID);

	}

	@Override
	public void onLocalNotificationChange(Object mComingObject) {

		try {
			// A missing "timing" or "text" field throws JSONException, which ends the loop, so
			// later entries are not scheduled.
			JSONArray mTimes = (JSONArray) mComingObject;
			for (int i = 0; i < mTimes.length(); i++) {
				JSONObject mObject = mTimes.getJSONObject(i);
				String sTime = mObject.getString("timing");
				String sText = mObject.getString("text");

				// Only the hour and minute are replaced; the date stays today and the seconds come
				// from the current time.
				Calendar mCalendar = Calendar.getInstance();
				String mHour = "";
				String mMinute = "";
				try {
					// "timing" is read as "hour:minute", so "08:30" gives hour 8 and minute 30 on
					// today's date. A value with no colon leaves mMinute empty, and that entry is
					// skipped, as is one whose hour or minute is not a number.
					mHour = sTime.split(":")[0];
					mMinute = sTime.split(":")[1];
				} catch (Exception mException) {
					mException.printStackTrace();
				}

				if (!mHour.matches("\\d+") || !mMinute.matches("\\d+")) {

				} else {
					mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mHour));
					mCalendar.set(Calendar.MINUTE, Integer.parseInt(mMinute));
					onLocalNotificationUpdate(mCalendar, sText, i);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
