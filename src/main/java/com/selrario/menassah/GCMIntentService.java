package com.selrario.menassah;

import DB.SettingsDB;

import Font.Farsi;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.lang.ref.WeakReference;
import java.net.URL;

import raldebex.Managers.Classes.NotificationManager;

import notification.NotificationHelper;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String mTAG = "GCM STUFF";

	/**
	 * The same sender id is used by the base constructor, by re-registration in onRecoverableError
	 * and by Home.GCMRegisterClient.
	 */
	public static String senderID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService() {
		super(senderID);

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		NotificationManager nMgr = new NotificationManager(
				new ConnectionsManager());
		// The registered-on-server flag is set before the manager receives the new id and pushes
		// its freshly filled notification list.
		GCMRegistrar.setRegisteredOnServer(context, true);
		nMgr.setGCMSerialNumber(registrationId);
		nMgr.fillNotificationList();
		nMgr.setAllowDisableState(true);
		nMgr.pushNotficationItems(nMgr.getNotificationsList());
		Log.i("GCM", "on registered" + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(mTAG, "Device unregistered");
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("message");
		String Target = intent.getExtras().getString("target");
		String urlapp = intent.getExtras().getString("urlapp");
		String urltype = intent.getExtras().getString("urltype");

		String mComingUrl;
		if (Target != null)
			mComingUrl = urlapp + "://" + urltype + "?id=" + Target;
		else
			mComingUrl = urlapp + "://" + urltype;
		int mCOmingNotificationType = getmComingPushMessageType(mComingUrl);
		Log.i(mTAG, "message recieved " + intent.getExtras().toString());
		SettingsDB mStettingDB = new SettingsDB(context);
		boolean mAllNotificationFLAG = mStettingDB
				.loadNotificationStatus(R.string.notifications_AllowDisable);
		Log.i(getClass().getSimpleName(), "all notification flag="
				+ mAllNotificationFLAG);
		// A type-0 message and a playlist link are shown even when the all-notifications setting
		// is off; types 1 and 2 are shown only when that setting is on.
		if (mCOmingNotificationType == 0
				|| mAllNotificationFLAG
				|| urltype.equalsIgnoreCase("playlist")) {

			NotificationHelper mNotification = new NotificationHelper(context);
			mNotification.setPushNotificationDATA(mComingUrl);
			mNotification.setNotification(message, "push");

		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMBaseIntentService", "Received deleted messages notification");

	}

	@Override
	protected void onError(Context context, String errorMessage) {
		Log.i(mTAG, "Received error: " + errorMessage);
		// The listener is null when none was set or after the weak reference was cleared; the
		// dialog below is shown either way.
		if (getListener() != null) {
			getListener().onGCMRegisterError(this, errorMessage);
		}

		Farsi.showMessageDialog(
				Home.sharedActivity,
				getString(R.string.gcm_error) + "Gmail\n"
						+ getString(R.string.gcm_error1) + "\n"
						+ getString(R.string.gcm_error2));

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(mTAG, "Received recoverable error: " + errorId);
		if (errorId == "SERVICE_NOT_AVAILABLE".toString()) {

		}
		// Registers again only when no registration id is held; the base class then decides the
		// returned retry result.
		if (!GCMRegistrar.isRegistered(context))
			GCMRegistrar.register(context, senderID);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Posts a notification that opens Home, reusing an existing Home through CLEAR_TOP with
	 * SINGLE_TOP. It is dismissed on tap, and because its id is always 0 each call replaces the
	 * previous one.
	 */
	private void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		String appTitle = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, Home.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, appTitle, message, intent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notificationManager.notify(0, notification);

	}

	/**
	 * A weak reference, so the static field does not keep the listener object alive; getListener
	 * returns null once it is collected.
	 */
	private static WeakReference<OnGCMRegisterListener> gcmListener;

	public static OnGCMRegisterListener getListener() {
		return gcmListener != null ? gcmListener.get() : null;
	}

	public static void setListener(OnGCMRegisterListener listener) {
		WeakReference<OnGCMRegisterListener> rListener = new WeakReference<OnGCMRegisterListener>(
				listener);
		gcmListener = rListener;
	}

	public interface OnGCMRegisterListener {
		public void onGCMRegisterError(GCMIntentService sender,
				String errorMessage);
	}

	/**
	 * this function checks what will be the push message type, either it is
	 * internal (page) or external (http) ro error (nothing can be done)
	 */
	public int getmComingPushMessageType(String mComingMessage) {
		int mreturn = 0; // 0 = http , 1 = homeInternalPage , 2 = error can't
							// do anything
		try {
			String mComing = getURIComingID(mComingMessage);
			int sInternalPage = Integer.parseInt(mComing);
			mreturn = 1;
		} catch (Exception e) {
			e.printStackTrace();
			// not number so check if it is a http URL
			mreturn = 2;
			try {
				if (mComingMessage.contains("www")
						&& !mComingMessage.contains("http"))
					mComingMessage = "http://" + mComingMessage;
				URL mNewURL = new URL(mComingMessage);
				mreturn = 0;
			} catch (Exception e1) {
				// not URL so error
			}
		}
		return mreturn;
	}

	/**
	 * a helper function to get the internal page to be open if page id is used
	 * rather than URL
	 * 
	 * @param mComingURI
	 */
	protected String getURIComingID(String mComingURI) {
		String mReturnedID = "";
		// An empty path (scheme and host only) means a scheme link: for the app-name or "menassah"
		// scheme the "id" query value is returned, which is null when there is none, and for other
		// schemes the whole URI is returned.
		Uri mURI = Uri.parse(mComingURI);
		
		if ("".equals(mURI.getPath())) {
			String sShema = mURI.getScheme();

			if (sShema.equalsIgnoreCase(getString(R.string.app_name))
					|| sShema.equalsIgnoreCase("menassah")) {
				mReturnedID = mURI.getQueryParameter("id");
			} else
				// normal external URL not from internal linkage
				mReturnedID = mURI.toString();
		} else if (mURI.toString().contains("/")) {
			mReturnedID = mURI.toString().split("/")[4];
		} else {
			mReturnedID = mComingURI;
		}

		return mReturnedID;
	}

}
