/*
 * Signs up a new account with a user name, password and email, or signs in through Facebook or
 * Twitter. Button clicks go to onClick, which sends the form to UserManager.defaultManager, opens
 * a Facebook session, or starts Twitter authorization. The Twitter authorization runs in another
 * activity, and mTwitterStarted tells onResume to read the stored tokens on return and send them
 * on. Results come back through the sign-up and secret-value callbacks, which toggle the busy
 * state, show error dialogs or leave the screen.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import JSON.JSONBase;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.facebook.Session;
import com.facebook.SessionState;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.Arrays;

import raldebex.Connection.MPCConnection;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.ISecretValueListener;
import raldebex.Managers.Interfaces.ISignUpListener;

import twitterAuth.OAuthAccessTokenActivity;
import twitterAuth.store.SharedPreferencesCredentialStore;

public class SignUpFragment extends MPCFragment implements ISignUpListener,ISecretValueListener {

	/**
	 * Set just before the Twitter authorization activity starts and cleared on the next resume, so
	 * the tokens are checked only once per attempt.
	 */
	private boolean mTwitterStarted = false;

	     
	Button btnFaceBook ;
	Button btnTwitter;
	Button btnSignUp ;
	  
	EditText txtUserName ;
	EditText txtPassword ;
	EditText txtEmail;
	
	/**
	 * Kept from the last sign-up click, holding the values sent to the server.
	 */
	String userName ;
	String password;
	
	ProgressBar progBar;
	
	//twitter
	private SharedPreferences mTwitterPrefrences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		final View loginView = inflater.inflate(R.layout.sign_up, container, false);
	    
	    // This fragment becomes the sign-up listener of the shared manager, so results of SignUp
	    // are delivered to the callbacks below.
	    UserManager.defaultManager.setISignUpListner(this);
	    
	    
	    btnFaceBook =(Button) loginView.findViewById(R.id.btnCreatefromFaceBook_SignUp);
	    btnFaceBook.setOnClickListener(this);
	    MPCStyles.setButtonFacebook(getActivity(), btnFaceBook);
	    
	    btnTwitter =(Button) loginView.findViewById(R.id.btnCreatefromTwitter_SignUp);
	    btnTwitter.setOnClickListener(this);
	    MPCStyles.setButtonTwitter(getActivity(), btnTwitter);
	     
	    btnSignUp = (Button) loginView.findViewById(R.id.btnCreate_SignUp);
	    btnSignUp.setOnClickListener(this);
	    
	    
		txtUserName =(EditText) loginView.findViewById(R.id.txtUserName_SignUp);
		
		txtPassword = (EditText) loginView.findViewById(R.id.txtPassword_SignUp);
		
		txtEmail = (EditText) loginView.findViewById(R.id.txtEmail_SignUp);
		
		progBar = (ProgressBar) loginView.findViewById(R.id.progBar_SignUp);
		
		MPCStyles.setButtonStyles(this.getActivity(), btnSignUp);
		
		 mTwitterPrefrences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		 
	    addContentView(loginView);
	    
		// The whole root view, with the sign-up layout already added, is converted to Arabic text.
		Farsi.convertViewtoArabic(v);
		
		return v;
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
	    
	    // Runs only when returning from the Twitter authorization started in onClick.
	    if(mTwitterStarted)
	    {
	        mTwitterStarted = false;
	        SharedPreferencesCredentialStore credentialsSwitch = new SharedPreferencesCredentialStore(mTwitterPrefrences);
	        
	        String _token[] = credentialsSwitch.read();
			
			// Both the token and the secret must be non-empty; otherwise the attempt is reported
			// as a sign-up failure.
			if(!"".equals(_token[0]) && !"".equals(_token[1]))
	        {
				SendLoginTokensToMenassah();
	        }
			else
			{
				signUpFailed(new MPCException("not valide tokens :)"));
				
			}
	    }

	    	setTitle(getString(R.string.myAccount));
	}
	@Override
	public void onPause()
	{
		super.onPause();
		
	}
	
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if(v.getId() == btnSignUp.getId())
		{
			if(UserManager.defaultManager != null)
			{
				 userName =  txtUserName.getText().toString();
				 password =txtPassword.getText().toString();
				String eMail = txtEmail.getText().toString();
				
				// The form is sent only when all three fields are filled. Otherwise only the first
				// empty field, checked in the order name, password, email, is marked, so with name
				// and email both empty only the name shows an error.
				if(!userName.equals("") && !password.equals("") && !eMail.equals(""))
				{
					UserManager.defaultManager.SignUp(userName,password, eMail);
				}
				else if(txtUserName.getText().toString().equals(""))
				{
					txtUserName.setError("*");
				}
				else if(txtPassword.getText().toString().equals(""))
				{
					txtPassword.setError("*");
				}
				else if(txtEmail.getText().toString().equals(""))
				{
					txtEmail.setError("*");
				}
			} 
		} 
		else if(v.getId() == btnFaceBook.getId())
        {
            Session session = Session.getActiveSession();

            // A new session is built when none exists, when the active one has another application
            // id, or when it is stuck opening, which clears the active session first.
            if(session== null)
            {
                session = new Session.Builder(getActivity()).setApplicationId(
                        getActivity().getResources().getString(R.string.app_id)).build();
                Session.setActiveSession(session);
            }
            if(!session.getApplicationId().equals(getActivity().getResources().getString(R.string.app_id)))
            {
                session = new Session.Builder(getActivity()).setApplicationId(
                        getActivity().getResources().getString(R.string.app_id)).build();
                Session.setActiveSession(session);
            }
            if(session.getState().equals(SessionState.OPENING))
            {
                Session.setActiveSession(null);
                session = new Session.Builder(getActivity()).setApplicationId(
                        getActivity().getResources().getString(R.string.app_id)).build();
                Session.setActiveSession(session);

            }
            // A session that is neither open nor closed is opened with email and publishing
            // permissions; otherwise the active session is reopened. Both routes report to the
            // home activity's status callback.
            if (!session.isOpened() && !session.isClosed()) {
                session.openForPublish(new Session.OpenRequest(getActivity())
                        .setCallback(Home.sharedActivity.statusCallback)
                        .setPermissions(Arrays.asList("email","publish_actions")));
            } else {
                Session.openActiveSession(getActivity(), true, Home.sharedActivity.statusCallback);
            }

		} 
		else if(v.getId() == btnTwitter.getId())
		{
	        SharedPreferencesCredentialStore credentialsSwitch = new SharedPreferencesCredentialStore(mTwitterPrefrences);
	        
	         String _token[] = credentialsSwitch.read();
	         
	         // Authorization starts only when both stored values are empty; otherwise the stored
	         // tokens are sent as they are.
	         if(_token[0].equalsIgnoreCase("") && _token[1].equalsIgnoreCase(""))
	         {
	        		mTwitterStarted = true;
	        		startActivity(new Intent().setClass(getActivity(), OAuthAccessTokenActivity.class));	
	        }
	         else
	         {
	        	  SendLoginTokensToMenassah();
	         }
		}	
	} 
	
	
	/**
	 * This fragment is added as a secret-value listener, so the result of sendTwitterTokens comes
	 * back through secretValueStatusChanged and secretValueFailed.
	 */
	private void SendLoginTokensToMenassah()
	{
 	   	if(UserManager.defaultManager == null)
 	   	{
 	   		UserManager.defaultManager = new UserManager(new ConnectionsManager());
 	   	}
 	   	
 	   	UserManager.defaultManager.addSecretValueListener(this);
 	   	
 	   	SharedPreferencesCredentialStore credentialsSwitch = new SharedPreferencesCredentialStore(mTwitterPrefrences);
         
         String _token[] = credentialsSwitch.read();
 	  
 	   	UserManager.defaultManager.sendTwitterTokens(_token[0], _token[1]);
	}

	
	@Override
	public void previewLoading(boolean value) {
		
		// While busy, the progress bar shows and all three buttons are disabled, so a second
		// request cannot start.
		if(value)
		{
			progBar.setVisibility(View.VISIBLE);
			MPCStyles.setButtonDisabledStyles(this.getActivity(), btnSignUp);
		} else {
			progBar.setVisibility(View.INVISIBLE);
			MPCStyles.setButtonStyles(this.getActivity(), btnSignUp);
		}
		
		btnSignUp.setEnabled(!value);
		btnFaceBook.setEnabled(!value);
		btnTwitter.setEnabled(!value);
		
	}
	
	
	//signup implementation ###############################################
	@Override
	public void signUpIsLoadingChanged(boolean value) {
		previewLoading(value);
	}

	
	@Override
	public void signUpSucceeded(String msg) { 
		DialogInterface.OnClickListener signSuccess = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				// On OK, the app goes back only if the content fragment is still this sign-up
				// screen, so a screen that has already changed is left alone.
				Fragment mPopFragment = getActivity().getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
				
				if(mPopFragment instanceof SignUpFragment )
				{
					((HeaderedActivity) getActivity()).contentBack();
				} 
			}
		};
		
		showAlert(getActivity().getString(R.string.signupcorrect), null,getString(R.string.OK), null, null,signSuccess, null);
	}
	
	
	@Override
	public void signUpFailed(Exception ex) { 
		if(ex instanceof MPCException) //custom error from menasah response
		{
			// Only these two server messages give a dialog; any other message from MPCException
			// shows nothing.
			if(ex.getMessage().equalsIgnoreCase("username exists"))
			{
				showMessageDialog(getActivity(), getString(R.string.UserNameExist));
			}
			else if(ex.getMessage().equalsIgnoreCase("email address exists"))
			{
				showMessageDialog(getActivity(), getString(R.string.EmailExist));
			}
		}
		else if(ex instanceof ConnectionException) //error on no connection
		{
			showMessageDialog(getActivity(), getString(R.string.connection_error));
		}
	}


	@Override
	public void secretValueSucceeded() {
	}


	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
		if(status == SecretValueStatus.Loading)
		{
			previewLoading(true);
		}
		else {
			
			previewLoading(false);
			
			// On success the screen is left through the activity's back action and the
			// no-connection view is hidden.
			if(status == SecretValueStatus.Done)
			{
				getActivity().onBackPressed();
				previewNoConnection(false);
			}
			else if (status == SecretValueStatus.Error)
			{
				
			}
		}
	}


	@Override
	public void secretValueIsLoading(boolean value) {
	}


	@Override
	public void secretValueFailed(MPCConnection connection) {
		
		// A connection exception gives the generic connection error. Otherwise, unless the host is
		// a RecordActivity, the response body is parsed and two known error texts are mapped to
		// their messages.
		if(connection._exception != null)
		{
			showMessageDialog(getActivity(), getActivity().getString(R.string.connection_error));
		}
		else if(!(getActivity() instanceof RecordActivity))
		{
			JSONBase json =new  JSONBase(connection.responseString);
			
			if(!json.result)
			{
				if(json.error instanceof String)
				{
					if(json.error.toString().equalsIgnoreCase("Invalid username or password"))
					{
						showMessageDialog(getActivity(), getActivity().getString(R.string.InvalidUserNamePassword));
					}
					else if(json.error.toString().equalsIgnoreCase("invalid facebook access token"))
					{
						showMessageDialog(getActivity(), getActivity().getString(R.string.FacebookLoginError));
					}
				}
			}
		}
	} 

}
