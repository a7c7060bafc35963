/*
 * Main activity. It publishes itself in a static field, creates the shared DownloadsManager,
 * registers for GCM and handles incoming deep links and notification taps. Its Facebook status
 * callback creates UserManager.defaultManager when it is null. The callback then registers a login
 * or sign-up fragment as a secret value listener and sends the session's access token. Activity
 * results and saved state are passed on to the active Facebook session.
 */
package com.selrario.menassah;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gcm.GCMRegistrar;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.Managers.Classes.DownloadsManager;
import raldebex.Managers.Classes.UserManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class Home extends HeaderedActivity {

	private boolean bIncomingURIStarted = false;
	/**
	 * Replaced by each new Home in onCreate; GCMIntentService uses it as the context for its error
	 * dialog.
	 */
	public static Home sharedActivity;

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				if (UserManager.defaultManager == null) {
					UserManager.defaultManager = new UserManager(new ConnectionsManager());
				}
				// Only a login or sign-up fragment on screen is added as a secret value listener,
				// and it is added before the token is sent.
				if (getmGlobalFeeds() != null && getmGlobalFeeds() instanceof LoginFragment) {
					UserManager.defaultManager.addSecretValueListener((LoginFragment) getmGlobalFeeds());
				}
				else if (getmGlobalFeeds() != null && getmGlobalFeeds() instanceof SignUpFragment) {
					UserManager.defaultManager.addSecretValueListener((SignUpFragment) getmGlobalFeeds());
				}
				UserManager.defaultManager.sendFaceBookToken(session.getAccessToken());
			}
		}
	}

	public Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HttpClient client = new DefaultHttpClient();
		SSLSocketFactory sf =
				(SSLSocketFactory) client.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();
		sf.setHostnameVerifier(new BrowserCompatHostnameVerifier());

		sharedActivity = this;

		// Replaced on every onCreate, so each new Home gets its own shared downloads manager.
		DownloadsManager.sharedManager = new DownloadsManager(new ConnectionsManager());
	}

	public boolean isbIncomingURIStarted() {
		return bIncomingURIStarted;
	}

	public void setbIncomingURIStarted(boolean bIIncomingURIStarted) {
		this.bIncomingURIStarted = bIIncomingURIStarted;
	}

	public void checkInocmingURI() {
		try {
			Uri muri = getIntent().getData();
			// The id last opened from a link is kept under "mID" in the "fblastplayed"
			// preferences, with a default of "0". A link is opened only when its id differs, so
			// relaunching with the same intent does not open the same page again.
			final SharedPreferences mPreferences = getSharedPreferences(
					"fblastplayed",
					Context.MODE_PRIVATE);
			String mLastID = mPreferences.getString("mID", "0");

			// Actions containing "com.facebook" and ACTION_VIEW are handled the same way: store
			// the new id, then open the deep link. Any exception in this method, such as from a
			// missing URI, is only logged.
			if (getIntent().getAction() != null) {
				if (getIntent().getAction().contains("com.facebook")) {
					if (!mLastID.equals(getURIComingID(muri.toString()))) {
						SharedPreferences.Editor mEditor = mPreferences.edit();
						mEditor.putString("mID",
								getURIComingID(muri.toString()));
						mEditor.commit();
						deepLinkingURI(muri.toString());
					}
				} else if (getIntent().getAction().equals(
						Intent.ACTION_VIEW)) {
					if (!mLastID.equals(getURIComingID(muri.toString()))) {
						SharedPreferences.Editor mEditor = mPreferences.edit();
						mEditor.putString("mID",
								getURIComingID(muri.toString()));
						mEditor.commit();
						deepLinkingURI(muri.toString());
					}
				}
			}

			// Notification taps carry these extras; only the "push" type is handled, so local
			// notifications do nothing here.
			if ((getIntent().getStringExtra("NotificationURL") != null)) {
				String mComingMessage = getIntent().getStringExtra(
						"NotificationMessage");
				String mNotificationType = getIntent().getStringExtra(
						"NotificationType");
				final String mNotificationURl = getIntent().getStringExtra(
						"NotificationURL");
				String mDialogTitle = getIntent().getStringExtra(
						"DialogTitle");
				// check which type of notification is comming
				if (!mNotificationType
						.equalsIgnoreCase("local")
						&& (mNotificationType
								.equalsIgnoreCase("push"))) {
					SharedPreferences.Editor mEdit = getSharedPreferences("lastnotifiy",
							Context.MODE_PRIVATE).edit();
					// Decrements the stored notification count without going below zero, when the
					// tapped push is the newest. For example, "3" becomes "2" and "0" stays "0".
					int mLastNotification = Integer
							.parseInt(getSharedPreferences("lastnotifiy",
									Context.MODE_PRIVATE).getString(
									"notifykey", "" + 0));
					if (mLastNotification != 0 && getIntent().getIntExtra("NotificationID", -1) == mLastNotification - 1)
						mLastNotification = mLastNotification - 1;
					mEdit.putString("notifykey", "" + mLastNotification);
					mEdit.commit();

					// Type 1 opens the link as a deep link, type 2 shows an alert with no action,
					// and type 0 shows an alert whose OK button opens the URL in a
					// WebViewFragment.
					int mComingPushType = getmComingPushMessageType(mNotificationURl);
					switch (mComingPushType) {

					case 1: {
						deepLinkingURI(mNotificationURl); // via deep link
						break;
					}
					case 2: {
						showAlert(
								mComingMessage,
								getString(R.string.OK),
								getString(R.string.Cancel),
								"",
								null,
								null,
								null,
								mDialogTitle == null ? getString(R.string.new_notification)
										: mDialogTitle);

						break;
					}
					case 0: {
						// http url

						DialogInterface.OnClickListener mPositivelistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								WebViewFragment mFragment = new WebViewFragment(
										mNotificationURl);
								addContentFragment(mFragment, true);
								dialog.cancel();

							}
						};
						// Only this branch replaces a null message with fallback text; type 2
						// passes the message as received.
						showAlert(
								(mComingMessage == null ? "check this, its interesting"
										: mComingMessage),
								getString(R.string.OK),
								getString(R.string.Cancel),
								"",
								mPositivelistener,
								null,
								null,
								mDialogTitle == null ? getString(R.string.new_notification)
										: mDialogTitle);
						break;
					}
					}
				}
			}
		} catch (Exception mException) {
			Log.e(getClass().getSimpleName(), ">>>>> exception in getting uri"
					+ mException.getMessage());
		}

	}

	/**
	 * Register GCM Notification
	 */
	public void GCMRegisterClient() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// Registers only when no registration id is stored, and the result arrives in
		// GCMIntentService.onRegistered. With an id already stored, it only logs that id, and only
		// when the server flag is set.
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, GCMIntentService.senderID);
		} else if (GCMRegistrar.isRegisteredOnServer(this)) {
			Log.i("reg id: ", GCMRegistrar.getRegistrationId(this));
		}
	}

	/**
	 * Forward the result to the active Facebook session
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No Facebook session may exist yet, so the result is forwarded only when one is active.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Save the active Facebook session into the bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}
}
