package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Session, written from this app's callers. Facebook is not
 * reached: opening a session reaches OPENED at once with an access token made on the device, and
 * the status callback is called.
 */
public class Session {

	private static Session sActiveSession;

	private final String mApplicationId;
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;

	/**
	 * A session with no application id ("").
	 */
	public Session(Context context) {
		this("");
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
	 * Nothing is kept: a stand-in session is not restored.
	 */
	public static void saveSession(Session session, Bundle bundle) {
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

	/**
	 * Told of the session's state once it is opened.
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {

		private String mApplicationId = "";

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(mApplicationId);
		}
	}

	/**
	 * The permissions asked for are all granted by this stand-in.
	 */
	public static final class OpenRequest {

		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}
}
