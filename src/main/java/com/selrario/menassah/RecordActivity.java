/*
 * Hosts the recording screen: onCreate puts a RecordFragment in the container and stores this
 * activity in the static mShared so the static Facebook session callback can reach the current
 * fragment. When a session opens, that callback makes sure the shared UserManager exists,
 * registers a LoginFragment on screen as a secret-value listener, and sends the Facebook access
 * token. As a connection listener it reads the record manager's response: an error calls
 * retreiveAccessToken, which swaps in a LoginFragment when the user is neither signed in nor
 * loading, and a success returns the parsed Episode to the caller as RESULT_OK.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import JSON.EpisodeJSON;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.Iterator;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.onConnectionListener;
import raldebex.DataTypes.Episode;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.RecordedEposideManager;
import raldebex.Managers.Classes.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import recordTest.AudioRecorder;

public class RecordActivity extends FragmentActivity implements onConnectionListener {

	protected AudioRecorder mRecorder;
	protected RecordedEposideManager mRecordManger;
	AlertDialog malert;
	/**
	 * Set in onCreate; getmCurrentFragment goes through it, so the session callback needs an
	 * activity to have been created first.
	 */
	static RecordActivity mShared;
	
	public RecordedEposideManager getmRecordManger() {
		return mRecordManger;
	}

	public void setmRecordManger(RecordedEposideManager mRecordManger) {
		this.mRecordManger = mRecordManger;
	}

	public void setmRecorder(AudioRecorder mComingRecorder) {
		this.mRecorder = mComingRecorder;
	}

	/**
	 * Static, so it holds no activity reference and reaches the screen only through mShared.
	 */
	public static Session.StatusCallback mRecordActivityStatusCall = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionState(session, state, exception);
			
		}
	};
	
	private static void onSessionState(Session session, SessionState state,
			Exception exception) {
		Log.i("SessionState RecordActivity",session.getState().name());
		if (session.isOpened()) {
			
			if (UserManager.defaultManager == null) {
				UserManager.defaultManager = new UserManager(
						new ConnectionsManager());
			}
			if(getmCurrentFragment()!=null && getmCurrentFragment() instanceof LoginFragment){
				UserManager.defaultManager.addSecretValueListener((LoginFragment)getmCurrentFragment());
			}
			UserManager.defaultManager.sendFaceBookToken(session
					.getAccessToken());
		}else{
			Log.i("SessionState","should act to different session is not opened and state ="+session.getState().name());
			// A session still opening is made the active session so onActivityResult can forward
			// the login result to it.
			if(session.getState().equals(SessionState.OPENING)){
				Session.setActiveSession(session);
			}
		}
	}
	
	private static Fragment getmCurrentFragment() {
		return mShared.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer);
	}

	public AudioRecorder getmRecorder() {
		return mRecorder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_activity);
		
		mShared = this;
		
		FragmentManager mFragemntManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragemntManager.beginTransaction();
		RecordFragment mRecordFragment = new RecordFragment();
		
		// The RecordFragment tag is what onBackPressed looks up to decide whether to block back.
		mFragmentTransaction.add(R.id.mFragmentContainer, mRecordFragment,"RecordFragment");
		mFragmentTransaction.commit();

	}

	@Override
	public void connectionFailed(MPCConnection connection) {
		
	}

	public void retreiveAccessToken() {

		if (UserManager.defaultManager == null) {
			UserManager.defaultManager = new UserManager(
					new ConnectionsManager());
		}
		// Done only fetches the user, Loading does nothing, and any other status fades a
		// LoginFragment into the container.
		if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
			UserManager.defaultManager.getUser();
		} else {
			if (UserManager.defaultManager.getStatus() == SecretValueStatus.Loading) {
			} else {
				if (this instanceof RecordActivity) {
					FragmentTransaction mTransaction = getSupportFragmentManager()
							.beginTransaction();
					mTransaction.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out);
					mTransaction.replace(R.id.mFragmentContainer,
							new LoginFragment());
					mTransaction.commit();

				}
			}
		}

	}

	@Override
	public void connectionSucceeded(MPCConnection connection) {
		Intent mIntent = new Intent();
		// The connection's response string is parsed, and its message is read as an object whose
		// keys are episode IDs.
		EpisodeJSON mJson = new EpisodeJSON(getmRecordManger().getCon().responseString);
		JSONObject obj = (JSONObject) mJson.message;
		if (mJson.error != null) {

			retreiveAccessToken();
		} else {
		
			Iterator<String> it = obj.keys();
			// Each entry is parsed into an Episode, given the key as its ID, put in the result
			// intent under EPISODE, and the activity is finished with RESULT_OK.
			while(it.hasNext()){
				String key = it.next();
				try {
					JSONObject json = obj.getJSONObject(key);
					Episode ep = new Episode();
					ep = mJson.getEpisodeFromJSONObject(json);
					ep.ID=Integer.valueOf(key);
					mIntent.putExtra("EPISODE", ep);
					setResult(RESULT_OK,mIntent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				} //json key is the ID of the episode, so getting the ID
				
			}
		}
	}

	@Override
	public void onBackPressed() {
		

		Fragment mFragment = getSupportFragmentManager().findFragmentByTag(
				"RecordFragment");

		if (mFragment instanceof RecordFragment) {

			// Back is blocked with a toast while the recorder is in the Record state; in any other
			// state, or on another fragment, normal back runs.
			if (getmRecorder() != null
					&& getmRecorder().mRecodingState == AudioRecorder.AudioRecorderStates.Record) {

				Toast.makeText(this,"curruntly recording",Toast.LENGTH_LONG).show();

			} else {

				super.onBackPressed();

			}
		} else {

			super.onBackPressed();

		}

	}
	
	
	/**
	 * The OK button only cancels the dialog; Farsi conversion and styling come after show because
	 * AlertDialog creates its buttons on show, and getButton returns null before that.
	 */
	private void showAlertDialog(Context context,String mComingMessage){
		malert = new AlertDialog.Builder(context).create();

		LayoutInflater inflater = malert.getLayoutInflater();
		View view = inflater.inflate(R.layout.alert_layout, null);
		TextView txt = (TextView) view.findViewById(R.id.text_alertLayout);

		malert.setView(view);
		txt.setText(mComingMessage);
		
		
		malert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						
					}
				});

		malert.show();
		Farsi.convertViewtoArabic(view);
		Button tempButton = malert.getButton(DialogInterface.BUTTON_POSITIVE);
		if (tempButton != null) {
			Farsi.convertViewtoArabic(tempButton);
			MPCStyles.setButtonStyles(context, tempButton);
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the active Facebook session so its login flow can finish.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode,
					data);
		}
	}
}
