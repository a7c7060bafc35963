/*
 * Shows the sign-in screen inside the base fragment's frame. It starts one of three sign-in paths:
 * user name and password, a Facebook session, or Twitter OAuth tokens read from shared
 * preferences. Each path reaches the shared UserManager after this fragment registers itself as a
 * listener, so progress and results come back through secretValueStatusChanged and
 * secretValueFailed. The Facebook and Twitter paths open another screen and finish in onResume,
 * using the mFaceLoginStarted and mTwitterStarted flags set just before leaving. A Done status
 * makes the fragment leave by back navigation or by popping the back stack.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import JSON.JSONBase;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.Arrays;
import java.util.Date;

import raldebex.Connection.MPCConnection;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.ISecretValueListener;

import twitterAuth.OAuthAccessTokenActivity;
import twitterAuth.TwitterUtils;
import twitterAuth.store.SharedPreferencesCredentialStore;

public class LoginFragment extends MPCFragment implements ISecretValueListener, DialogInterface.OnClickListener, View.OnKeyListener {

	protected Button btnFaceBookLogin, btnlogin;
	protected Button btnCreatAccount, btnForgotPassword, btnTwitterLogin;
	protected EditText txtUserName, txtPassword;
	/**
	 * Declared again here, so inside this class the name means the login layout's progress bar and
	 * hides the base frame's loading overlay field of the same name.
	 */
	protected ProgressBar _loadingView;
	private SharedPreferences mTwitterPrefrences;
	/**
	 * Each flag is set in onClick just before leaving for the Twitter or Facebook login and
	 * cleared in onResume, so the follow-up runs once per trip.
	 */
	private boolean mTwitterStarted = false, mFaceLoginStarted = false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching; addContentView below places it in the base frame's content
		// area.
		View loginView = inflater.inflate(R.layout.login_view, container, false);

		this.btnFaceBookLogin = (Button) loginView.findViewById(R.id.btnFaceBook_loginAccount);
		MPCStyles.setButtonFacebook(this.getActivity(), btnFaceBookLogin);
		this.btnTwitterLogin = (Button) loginView.findViewById(R.id.btnTwitter_loginAccount);
		MPCStyles.setButtonTwitter(this.getActivity(), btnTwitterLogin);
		this.btnlogin = (Button) loginView.findViewById(R.id.btnlogin_loginAccount);
		MPCStyles.setButtonStyles(this.getActivity(), btnlogin);
		this.btnCreatAccount = (Button) loginView.findViewById(R.id.btnAddNewAccount_loginAccount);
		this.btnForgotPassword = (Button) loginView.findViewById(R.id.btnForgotPassword_loginAccount);
		this.txtUserName = (EditText) loginView.findViewById(R.id.txtUserName_loginAccount);
		this.txtPassword = (EditText) loginView.findViewById(R.id.txtPassword_loginAccount);

		txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Pressing Done on the keyboard in the password field takes the same path as
				// tapping the login button, including its empty-field checks.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					 LoginFragment.this.btnlogin.performClick();
					return true;
				}
				return false;
			}
		});
		_loadingView = (ProgressBar) loginView.findViewById(R.id.progressBar_loginAccount);

		btnlogin.setOnClickListener(this);
		btnFaceBookLogin.setOnClickListener(this);
		btnTwitterLogin.setOnClickListener(this);
		btnCreatAccount.setOnClickListener(this);
		btnForgotPassword.setOnClickListener(this);

		this.addContentView(loginView);
		// Runs on the whole frame after the login view is added, so the login texts are converted
		// too.
		Farsi.convertViewtoArabic(v);
		// The default preferences hold the Twitter tokens that SharedPreferencesCredentialStore
		// reads on each path below.
		mTwitterPrefrences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return v;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// mTwitterStarted is set only when the OAuth activity was launched, and cleared on the
		// return here, when the stored tokens are sent only if both are non-empty.
		if(mTwitterStarted){
			mTwitterStarted = false;
			String[] tokens =  new SharedPreferencesCredentialStore(mTwitterPrefrences).read();
			if(!"".equals(tokens[0])&&!"".equals(tokens[1])){
				SendLoginTokensToMenassah();
				
			}
		}
		// On return from a Facebook login started in a RecordActivity, the active session goes to
		// that activity's status callback, with null state and null exception.
		if(mFaceLoginStarted&&(getActivity()instanceof RecordActivity)){
			mFaceLoginStarted = false;
			RecordActivity.mRecordActivityStatusCall.call(Session.getActiveSession(), null, null);
		}
		// If the shared user manager already reports a finished sign-in, this screen is removed
		// from the back stack.
		if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		setTitle(this.getString(R.string.myAccount));
		
	}

	/**
	 * Creates the shared UserManager on first use and registers this fragment before sending, so
	 * the status changes caused by the send reach secretValueStatusChanged.
	 */
	private void SendLoginTokensToMenassah() {

			if(UserManager.defaultManager==null){
				UserManager.defaultManager = new UserManager(new ConnectionsManager());
			}
			UserManager.defaultManager.addSecretValueListener(this);
			// The token pair is read again here rather than passed in; entries 0 and 1 go to
			// sendTwitterTokens in that order.
			String[] tokens =  new SharedPreferencesCredentialStore(mTwitterPrefrences).read();
			UserManager.defaultManager.sendTwitterTokens(tokens[0], tokens[1]);
	
	}
	
	/**
	 * Posts a tweet stamped with the current time using the stored credentials; any failure is
	 * only printed.
	 */
	private void performApiCall() {
		try {
			String tweet = "Tweet sent at " + new Date();
			TwitterUtils.sendTweet(mTwitterPrefrences,tweet);
			
			} catch (Exception ex) {
			ex.printStackTrace();
			}
	
		}
	
	@Override
	public void onClick(View v) {
		// The base class checks its reload button first; the branches below compare view ids.
		super.onClick(v);
		if (v.getId() == this.btnCreatAccount.getId()) {
			// The sign-up and forgot-password screens are pushed only when the host is a
			// HeaderedActivity; in any other host the tap does nothing.
			if (this.getActivity() instanceof HeaderedActivity)
				((HeaderedActivity) this.getActivity())
						.addContentFragment(new SignUpFragment(), true);
		} else if (v.getId() == this.btnForgotPassword.getId()) {
			if (this.getActivity() instanceof HeaderedActivity)
				((HeaderedActivity) this.getActivity())
						.addContentFragment(new	ForgetPasswordFragment(), true);
		} else if (v.getId() == this.btnlogin.getId()) {
			// equalsIgnoreCase against an empty string is true only for empty text, so both fields
			// must be non-empty; whitespace counts as content.
			if (!this.txtUserName.getText().toString().equalsIgnoreCase("")
					&& !this.txtPassword.getText().toString().equalsIgnoreCase("")) {
				InputMethodManager imm = (InputMethodManager)	
						getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtUserName.getWindowToken(), 0);
				if (UserManager.defaultManager == null) {
					UserManager.defaultManager = new UserManager(new ConnectionsManager());
				}
				// A RecordActivity host is handed to the manager before signing in.
				if(getActivity()instanceof RecordActivity)
					UserManager.defaultManager.setRecordContext(getActivity());
				// Registered before SignIn so that the Loading status it reports shows the
				// progress bar.
				UserManager.defaultManager.addSecretValueListener(this);
				UserManager.defaultManager.SignIn(this.txtUserName.getText().toString(), this.txtPassword.getText().toString());
			} else if (this.txtUserName.getText().toString().equalsIgnoreCase("")) {
				this.txtUserName.setError("*");
			} else if (this.txtPassword.getText().toString().equalsIgnoreCase("")) {
				this.txtPassword.setError("*");
			}
		} else if (v.getId() == this.btnFaceBookLogin.getId()) {
			// The default callback comes from Home. In a RecordActivity the first tap swaps in the
			// record callback and sets mFaceLoginStarted; another tap before onResume clears the
			// flag keeps the Home callback.
			Session.StatusCallback mStatusCallBack = Home.sharedActivity.statusCallback;
			if(getActivity()instanceof RecordActivity&&!mFaceLoginStarted){
				mFaceLoginStarted = true;
				mStatusCallBack = RecordActivity.mRecordActivityStatusCall;
			}
			Session session = Session.getActiveSession();
		    // With no active session, a new one is built with this app's id and made active.
		    if (session == null) {
		      session = new Session.Builder(getActivity()).setApplicationId(getActivity().getResources().getString(R.string.app_id)).build();
		      Session.setActiveSession(session);
		    }
		  // A session stuck in OPENING is replaced by a fresh one, so the open below starts over.
		  if (session.getState().equals(SessionState.OPENING)){
			  Session.setActiveSession(null);
			  session = new Session(getActivity());
			  Session.setActiveSession(session);
		  }
		    // A session that is neither opened nor closed is opened for publishing with email and
		    // publish_actions permissions. Otherwise openActiveSession reopens it with the login
		    // UI allowed.
		    if (!session.isOpened() && !session.isClosed()) {
		    session.openForPublish(new Session.OpenRequest(getActivity())
		        .setCallback(mStatusCallBack)
		        .setPermissions(Arrays.asList("email","publish_actions")));
		    } else {
		      Session.openActiveSession(getActivity(), true, mStatusCallBack);
		    }
		    
		   
		}
		else if(v.getId() == this.btnTwitterLogin.getId()){

			 String[] tokens =  new SharedPreferencesCredentialStore(mTwitterPrefrences).read();
			 // The OAuth screen opens only when both stored tokens are empty, with mTwitterStarted
			 // set so onResume sends the new tokens. If either token is present, the stored pair
			 // is sent as is.
			 if(tokens[0].equalsIgnoreCase("")&&tokens[1].equalsIgnoreCase("")){
				 mTwitterStarted = true;
				 this.startActivity( new Intent().setClass( this.getActivity(), OAuthAccessTokenActivity.class ) );
			 }
			 else{
				 SendLoginTokensToMenassah();
			 }
		}
	}

	@Override
	public void previewLoading(boolean value) {
		if (value) {
			this._loadingView.setVisibility(View.VISIBLE);
			MPCStyles.setButtonDisabledStyles(this.getActivity(), btnlogin);
		} else {
			this._loadingView.setVisibility(View.INVISIBLE);
			MPCStyles.setButtonStyles(this.getActivity(), btnlogin);
		}
		// The three sign-in buttons are locked while loading so no second request starts;
		// create-account and forgot-password stay enabled.
		btnlogin.setEnabled(!value);
		btnFaceBookLogin.setEnabled(!value);
		btnTwitterLogin.setEnabled(!value);
	}

	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
		// Ignored once detached, since every branch needs the activity.
		if (this.getActivity() != null) {
			if (status == SecretValueStatus.Loading) {
				previewLoading(true);
			} else {
				previewLoading(false);
				if (status == SecretValueStatus.Done) {
					this.getActivity().onBackPressed();
					previewNoConnection(false);
				} else if (status == SecretValueStatus.Error) {
				}
			}
		}
	}

	/**
	 * Left empty; completion is handled through the Done status in secretValueStatusChanged.
	 */
	@Override
	public void secretValueSucceeded() {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public void secretValueIsLoading(boolean value) {

	}

	@Override
	public void secretValueFailed(MPCConnection connection) {
		// Once the screen has left its activity there is nothing to show.
		if (this.getActivity() == null)
			return;
		// A transport exception gets the generic connection message, whatever the response holds.
		if (connection._exception != null) {
			showMessageDialog(
					this.getActivity(),
					this.getActivity().getString(
							R.string.connection_error));
		} else {
			// Server error text is read only outside a RecordActivity. Only two error strings,
			// compared ignoring case, produce a message; any other error shows nothing.
			if(!(this.getActivity()instanceof RecordActivity)){
				JSONBase json = new JSONBase(connection.responseString);
				if (json.result == false) {
					if (((json.error instanceof String)
							&& json.error.toString().equalsIgnoreCase(
									"Invalid username or password"))) {
						showMessageDialog(
								this.getActivity(),
								this.getActivity()
										.getString(
												R.string.InvalidUserNamePassword));
	
					}else if((json.error instanceof String&&json.error.toString().equalsIgnoreCase("invalid facebook access token"))){
						showMessageDialog(
								this.getActivity(),
								this.getActivity()
								.getString(
										R.string.FacebookLoginError));
					}
				}
			}
		}
	}
}
