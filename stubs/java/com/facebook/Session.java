package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Session, written from this app's callers. Facebook is not
 * reached: opening a session reaches OPENED at once with an access token made on the device, and
 * the status callback is called.
 */
public class Session {

	private static final String APPLICATION_ID_META_DATA = "com.facebook.sdk.ApplicationId";
	private static final String SAVE_STATE_KEY = "com.facebook.Session.state";
	private static final String SAVE_TOKEN_KEY = "com.facebook.Session.accessToken";

	private static Session sActiveSession;

	private final String mApplicationId;
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;

	/**
	 * The application id comes from the manifest's com.facebook.sdk.ApplicationId meta-data, or is
	 * "" when there is none.
	 */
	public Session(Context context) {
		this(metaDataApplicationId(context));
	}

	private Session(String applicationId) {
		mApplicationId = applicationId;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * Makes a new active session and opens it. Without the login UI there is no stored token to
	 * open it with, so nothing is opened and null is returned.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	/**
	 * Keeps the session's state and token in the bundle; a null session keeps nothing.
	 */
	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			bundle.putString(SAVE_STATE_KEY, session.mState.name());
			bundle.putString(SAVE_TOKEN_KEY, session.mAccessToken);
		}
	}

	public void openForPublish(OpenRequest openRequest) {
		open(openRequest.mCallback);
	}

	private void open(StatusCallback callback) {
		mAccessToken = UUID.randomUUID().toString().replace("-", "");
		mState = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, mState, null);
		}
	}

	/**
	 * No login screen is ever started by this stand-in, so there is no result to take.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		mState = SessionState.CLOSED;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	/**
	 * Null until the session is opened, and again once it is closed.
	 */
	public String getAccessToken() {
		return mAccessToken;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	private static String metaDataApplicationId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(APPLICATION_ID_META_DATA) != null) {
				return String.valueOf(info.metaData.get(APPLICATION_ID_META_DATA));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/**
	 * Told of the session's state once it is opened.
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {

		private final Context mContext;
		private String mApplicationId;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		/**
		 * Without an application id set, the manifest's one is used, as new Session(Context) does.
		 */
		public Session build() {
			if (mApplicationId == null) {
				return new Session(mContext);
			}
			return new Session(mApplicationId);
		}
	}

	/**
	 * The permissions asked for are kept with the request; this stand-in grants them all.
	 */
	public static final class OpenRequest {

		private StatusCallback mCallback;
		private List<String> mPermissions;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}
	}
}
