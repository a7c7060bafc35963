/*
 * Manages the signed-in user's session against the server API. It sends sign-in (username and
 * password, Facebook, Twitter), sign-up, sign-out, password reset and change, email change and
 * profile requests. Each request is an MPCConnection tagged with an MPCConnectionType and with
 * this object as its listener. Replies come back through connectionSucceeded and connectionFailed,
 * which branch on that type, store the access token and User in SettingsDB, and notify the
 * matching listener or loading flag. The token's status is shared state: setStatus reports to
 * weakly held ISecretValueListeners and drops them all once it reaches Done. Each URL builder
 * appends a path to apiURL() and returns null when that is null, so no request is sent; SignIn
 * instead queues itself in afterRegister until secretValueSucceeded runs.
 */
package raldebex.Managers.Classes;

import DB.SettingsDB;

import Font.Farsi;

import JSON.UserJSON;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.selrario.menassah.Home;
import com.selrario.menassah.R;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlaylist;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Playlist;
import raldebex.DataTypes.User;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IChangeEmailListener;
import raldebex.Managers.Interfaces.IChangePasswordListener;
import raldebex.Managers.Interfaces.IGetData;
import raldebex.Managers.Interfaces.IResetPasswordListener;
import raldebex.Managers.Interfaces.ISecretValue;
import raldebex.Managers.Interfaces.ISecretValueListener;
import raldebex.Managers.Interfaces.ISignUpListener;
import raldebex.Managers.Interfaces.IUpdateData;
import raldebex.Managers.Interfaces.OnGetDataFailedListener;
import raldebex.Managers.Interfaces.OnGetDataSucceededListener;
import raldebex.Managers.Interfaces.OnIsGettingDataChangedListener;
import raldebex.Managers.Interfaces.OnUpdateListener;

import org.apache.http.message.BasicNameValuePair;

import twitterAuth.store.SharedPreferencesCredentialStore;

/**
 * This class represents the user session made from username and password
 */
public class UserManager extends MPCManagerBase implements ISecretValue, IGetData, IUpdateData {
	
	/**
	 * Static instance whose token is appended to the sign-out, email-change and password-change
	 * URLs; while it is null those URLs end in "/0" instead.
	 */
	public static UserManager defaultManager;
	private User _user;
	private IChangePasswordListener changePasswordListener;
	private ISignUpListener signUpListener;
	private boolean signUpIsLoading;
	private IResetPasswordListener resetPasswordListener;
	private boolean resetPasswordIsLoading;
	private boolean _changePasswordIsLoading;
	private IChangeEmailListener _changeEmailListener;
	private boolean _changeEmailIsLoading;
	/**
	 * Provider the current session came from. The constructor restores it from SettingsDB,
	 * setSignInType persists it, and SignOut reads it to choose which social logout to run.
	 */
	private SignInType _signInType;
	private OnIsGettingDataChangedListener _onIsGettingDataChangedListener;
	/**
	 * Raised by getData only when no update is running, so a refresh started by updateData is
	 * reported through OnUpdateListener alone and not also through OnIsGettingDataChangedListener.
	 */
	private boolean _isGettingData;
	private OnGetDataSucceededListener _onGetDataSucceededListener;
	private OnGetDataFailedListener _onGetDataFailedListener;
	protected boolean _isUpdating;
	private OnUpdateListener _onUpdateListener;
	
	/**
	 * Needs Home.sharedActivity to be set already, since every SettingsDB here is built from it.
	 */
	public UserManager(MPCConnectionsManager mgr) {
		super(mgr);
		// Must run before the status check below, because loadValue is what sets the status to
		// Done when a stored token exists; otherwise the status stays null and nothing more is
		// loaded.
		this.loadValue();

		// If the user already signed in before, readUserFromDB.
		if(getStatus() == SecretValueStatus.Done){
			this.loadUserInfo();
	        SettingsDB mDB =new SettingsDB(Home.sharedActivity);
	        _signInType=mDB.loadSignInType();
		}
	}
	
	/**
	 * Deferred sign-in, set by SignIn when no login URL can be built yet. secretValueSucceeded
	 * runs it once and clears it. A later pending sign-in overwrites an earlier one, so only the
	 * last credentials are retried.
	 */
	private Runnable afterRegister;

    /**
     * Finds the registered listener equal to the given one.
     * @param listener
     * @return the registered listener, or null if none matches
     */
	public ISecretValueListener getListener(ISecretValueListener listener){
		// Compares by equals on each referent and skips references whose listener has already been
		// collected or cleared.
		for (WeakReference<ISecretValueListener> item : this._secretValueListeners) {
			if(item.get() != null && item.get().equals(listener)){
				return item.get();
			}
		}
		return null;
	}
	
	public void setISignUpListner(ISignUpListener listener) {
		if(signUpListener!=listener){
			this.signUpListener=listener;
		}
	}

	public ISignUpListener getSignUpListener() {
		return signUpListener;
	}

	public boolean getSignUpIsLoading() {
		return signUpIsLoading;
	}

	public void setSignUpIsLoading(boolean value) {
		if(signUpIsLoading!=value){
			signUpIsLoading=value;
			if(this.getSignUpListener()!=null){
				getSignUpListener().signUpIsLoadingChanged(value);
			}
		}
	}

	/**
	 * Posts username, password and email to the sign-up URL; the reply is handled in the SignUp
	 * branch of connectionSucceeded or connectionFailed. If the URL is null or any step throws,
	 * nothing is sent, the loading flag is left unchanged and no listener is told.
	 */
	public void SignUp(String userName, String password, String eMail) {
		try {
			MPCConnection con = _connectionsManager
					.createConnection(true);
			String path=singUpURL();
			if(path!=null){
				con.setURL(new URI(path));
				con.type = MPCConnectionType.SignUp;
				con.setConnectionListener(this);
				con.addPostValue(
						new BasicNameValuePair("username", userName));
				con.addPostValue(
						new BasicNameValuePair("password", password));
				con.addPostValue(
						new BasicNameValuePair("email", eMail));
				con.POSTRequest();
				// Raised only after the request is handed off, so the loading flag is set only for
				// a request that was actually posted.
				setSignUpIsLoading(true);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Gets sign up url
	 * @return
	 */
	public String singUpURL(){
		// Builds the API base followed by "/signup"; returns null when apiURL() is null, which
		// makes SignUp send nothing.
		StringBuilder sb = new StringBuilder();
		String apiURL=apiURL();
		if(apiURL==null){
			return null;
		}

		sb.append(apiURL());
		sb.append("/signup");
		return sb.toString();
	}
	
	/**
	 * Sends the Facebook token as the "code" field; a reply comes back under FacebookLogin and
	 * sets the token, user and sign-in type in connectionSucceeded.
	 */
	public void sendFaceBookToken(String token){
		try {
			MPCConnection con = _connectionsManager
					.createConnection(true);
			String path=FacebookURL();
			if(path!=null){
				con.setURL(new URI(path));
				con.type = MPCConnectionType.FacebookLogin;
				con.setConnectionListener(this);
				con.addPostValue(
						new BasicNameValuePair("code", token));
				con.POSTRequest();
				// Loading goes to the secret-value listeners, the same status used by username and
				// password sign-in, so one listener covers every login route.
				setStatus(SecretValueStatus.Loading);
			}
		} catch (Exception e) { 
		}
	}
	/**
	 * This method returns The URL for FaceBookType connection
	 * @return
	 */
	public String FacebookURL(){
		StringBuilder sb=new StringBuilder();
		String apiURL=apiURL();
		if(apiURL==null){
			return null;
		}
		sb.append(apiURL());
		sb.append("/fblogin");

		return sb.toString();
	}
	
	
	/**
	 * Posts both Twitter OAuth values; a reply is handled under TwitterLogin and, on success, sets
	 * the sign-in type to Twitter.
	 */
	public void sendTwitterTokens(String mComingToken,String mComingTokenSecret) {
		try {
			MPCConnection con = _connectionsManager
					.createConnection(true);
			String path=sendTwitterURL();
			if(path!=null){
				con.setURL(new URI(path));
				con.type = MPCConnectionType.TwitterLogin;
				con.setConnectionListener(this);
				con.addPostValue(
						new BasicNameValuePair("oauth_token", mComingToken));
				con.addPostValue(
						new BasicNameValuePair("oauth_token_secret", mComingTokenSecret));
				con.POSTRequest();
				setStatus(SecretValueStatus.Loading);
			}
		} catch (Exception e) { 

		}
	}
	
	/**
	 * This method returns The URL for TwitterType connection
	 * @return
	 */
	public String sendTwitterURL(){
		StringBuilder sb=new StringBuilder();
		String apiURL=apiURL();
		if(apiURL==null){
			return null;
		}
		sb.append(apiURL());
		sb.append("/twitterlogin");
		return sb.toString();
	}

	/**
	 * If createConnection returns null the call does nothing at all, not even an Error status.
	 */
	public void SignIn(final String username, final String password) {
		MPCConnection con = _connectionsManager.createConnection(true);
		
		if (con != null) {
			try {
				String path = loginURL();
				// With no API base yet, the credentials are captured in a Runnable that calls
				// SignIn again from secretValueSucceeded.
				if(path==null){
					afterRegister=new Runnable() {
						@Override
						public void run() {
							SignIn(username, password);
						}
					};

					return;
				}

				BasicNameValuePair userName = new BasicNameValuePair(
						"username", username);
				con.addPostValue(userName);

				BasicNameValuePair pass = new BasicNameValuePair("password",
						password);
				con.addPostValue(pass);

				con.type = MPCConnectionType.Login;
				con.setConnectionListener(this);
				con.setURL(new URI(path));
				con.POSTRequest();
				// Loading is set only after the request is posted; any exception before that sets
				// Error instead.
				setStatus(SecretValueStatus.Loading);

			} catch (Exception e) {
				setStatus(SecretValueStatus.Error);
			}
		}
	}

	public String loginURL(){
		StringBuilder stringBuilder = new StringBuilder();
		String api=apiURL();
		if(api==null){
			return null;
		}

		stringBuilder.append(apiURL());
		stringBuilder.append("/login");
		return stringBuilder.toString();
	}

	/**
	 * Local sign-out happens first: stored user info is removed and status becomes None even when
	 * informMenassah is false or the server call cannot be made.
	 */
	public void SignOut( boolean informMenassah){
		SettingsDB mDB =new SettingsDB(Home.sharedActivity);
		mDB.removeUserInfo();
		this.setStatus(SecretValueStatus.None);

		if (informMenassah) {
			try {
				MPCConnection con = _connectionsManager
						.createConnection(true);
				// The logout URL is built here, before setValue(null) below. When defaultManager
				// is this object, it carries the current token; after the token is cleared,
				// getValue would give "0".
				String path = singOutURL();
				if(path==null){
					return;
				}
				con.setURL(new URI(path));
				con.type = MPCConnectionType.Logout;
				con.setConnectionListener(this);
				// The Logout reply is ignored in connectionSucceeded, and a failed Logout matches
				// no branch in connectionFailed.
				con.GETRequest();
			} catch (Exception e) {

			}
		}

		this.setValue(null);
		this.setUser(null);
		// Log out of the social network used to sign in
		if(_signInType==SignInType.Twitter){
			twitterLogout();
		}
		else if(_signInType==SignInType.Facebook){
			facebookLogout();
		}
		
		 // Persists None through SettingsDB, so the next constructor does not restore the old
		 // provider.
		 this.setSignInType(SignInType.None);

         mDB.removePlaylistID();
         mDB.removePlaylistName();
         
         // Detach the current playlist from the signed-out user
         MPCPlaylist currentPlaylist = MPCPlayer.getEpisodesPlayer().getPlaylist();
         // The instanceof test also rejects null. The playlist ID goes to 0 and its name to empty,
         // so the playing playlist no longer points at the signed-out user's saved one.
         if(currentPlaylist!=null && currentPlaylist instanceof Playlist){
        	 ((Playlist)currentPlaylist).setID(0);
         	 ((Playlist)currentPlaylist).Name="";
	         mDB.removePlaylistID();
	         mDB.removePlaylistName();
         }
         
	}
	
	/**
	 * Only a session that exists and is still open is closed and has its token cleared; otherwise
	 * nothing happens.
	 */
	private void facebookLogout(){
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			} 
		}
	}
	/**
	 * This method is to logout from twitter
	 */
	public void twitterLogout(){
		// Clears the Twitter credentials stored in the activity's shared preferences; it does not
		// contact the server.
		SharedPreferences mPreference= Home.sharedActivity.getmPreferences();
		SharedPreferencesCredentialStore mSPred= new SharedPreferencesCredentialStore(mPreference);
        mSPred.clearCredentials();
	}

	/**
	 * Get user sign out URL.
	 * @return The singout URL
	 */
	public String singOutURL(){
		// With base B and token "abc" the result is "B/logout/abc". With defaultManager null it is
		// "B/logout/0", and getValue also gives "0" for a null or empty token.
		StringBuilder sb=new StringBuilder();
		String apiURL=apiURL();
		if(apiURL==null){
			return null;
		}

		sb.append(apiURL());
		sb.append("/logout");
		if(defaultManager==null){
			sb.append("/0");
		}
		else{
			sb.append( "/" + defaultManager.getValue());
		}
		return sb.toString();
	}
	
	/**
	 * ChangeEmail
	 * @param Email new email address
	 */
	public void ChangeEmail(String Email) {
		// Posts the new address; the ChangeEmail branches of connectionSucceeded and
		// connectionFailed report the outcome and clear the loading flag.
		try {
			MPCConnection con = _connectionsManager
					.createConnection(true);
			String path=getChangeEmailURL();
			if(path!=null){
				con.setURL(new URI(path));
				con.type = MPCConnectionType.ChangeEmail;
				con.setConnectionListener(this);
				con.addPostValue(
						new BasicNameValuePair("email", Email));
				con.POSTRequest();
				setChangeEmailIsLoading(true);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the EmailChange URL
	 * @return
	 */
	public String getChangeEmailURL(){
		// With base B and token "abc" the result is "B/updateprofile/email/abc"; null when
		// apiURL() is null.
		StringBuilder sb = new StringBuilder();
		String api=apiURL();
		if(api==null){
			return null;
		}
		sb.append(apiURL());
		sb.append("/updateprofile");
		sb.append("/email");
		if(defaultManager==null){
			sb.append("/0");
		}
		else{
			sb.append("/" + defaultManager.getValue());
		}
		return sb.toString();
	}

	/**
	 * Sets the listener for Change Email events.
	 * @param listner
	 */
	public void setIChangeEmailListener(IChangeEmailListener listner) {
		_changeEmailListener = listner;
	}
	
	/**
	 * gets the listener for Change Email events.
	 */
	public IChangeEmailListener getChangeEmailListener() {
		return _changeEmailListener;
	}
	

	/**
	 * gets the boolean value which determines if Change Email is loading
	 */
	public boolean getChangeEmailIsLoading() {
		return _changeEmailIsLoading;
	} 
	
	public void setChangeEmailIsLoading(boolean value){
		// The listener is called only on an actual change, so repeated sets with the same value
		// send no event.
		if(_changeEmailIsLoading!=value){
			_changeEmailIsLoading=value;
			if(getChangeEmailListener()!=null){
				getChangeEmailListener().changeEmailIsLoadingChanged(value);
			}
		}
	}
	
	public void setIChangePasswordListener(
			IChangePasswordListener listener) {
		// Also settable to null, which silences the password-change callbacks.
		if(changePasswordListener!=listener){
			changePasswordListener=listener;
		}
	}
	public IChangePasswordListener getChangePasswordListener()
	{
		return changePasswordListener;
	}
	
	public boolean getChangePasswordIsLoading(){
		return _changePasswordIsLoading;
	}
	
	public void setChangePasswordIsLoading(boolean changePasswordIsLoading){
		// The listener is told only when the value flips, so a false set on an idle manager sends
		// nothing.
		if(_changePasswordIsLoading!=changePasswordIsLoading){
			_changePasswordIsLoading=changePasswordIsLoading;
			if(getChangePasswordListener()!=null){
				getChangePasswordListener().changePasswordIsLoadingChanged(changePasswordIsLoading);
			}
		}
	}	
	
	/**
	 * Posts old and new passwords; the outcome goes to the change-password listener from the
	 * changePassword branches, which also clear the loading flag.
	 */
	public void ChangePassword(String oldPassword, String newPassword) {
		try {
			MPCConnection con = _connectionsManager
					.createConnection(true);
			String path=changePasswordUrL();
			if(path!=null){
				con.setURL(new URI(path));
				con.type = MPCConnectionType.changePassword;
				con.setConnectionListener(this);
				con.addPostValue(
						new BasicNameValuePair("oldpassword", oldPassword));
				con.addPostValue(
						new BasicNameValuePair("newpassword", newPassword));
				con.POSTRequest();
				setChangePasswordIsLoading(true);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the Change Password URL for Changing Password Method
	 * @return
	 */
	public String changePasswordUrL(){
		// With base B and token "abc" the result is "B/updateprofile/password/abc".
		StringBuilder sb = new StringBuilder();
		String api=apiURL();
		if(api==null){
			return null;
		}
		sb.append(apiURL());
		sb.append("/updateprofile");
		sb.append("/password");
		if(defaultManager==null){
			sb.append("/0");
		}
		else{
			sb.append( "/" + defaultManager.getValue());
		}
		return sb.toString();
	}
	
	
	public void setResetPasswordIsLoading(boolean resetPasswordIsLoading) {
		// The listener is told only when the value actually changes.
		if(this.resetPasswordIsLoading!=resetPasswordIsLoading){
			this.resetPasswordIsLoading = resetPasswordIsLoading;
			if(this.getResetPasswordListener() != null){
				getResetPasswordListener().resetPasswordIsLoadingChanged(resetPasswordIsLoading);
			}
		}
	}
	public boolean getResetPasswordIsLoading() {
		return resetPasswordIsLoading;
	}

	public IResetPasswordListener getResetPasswordListener() {
		return resetPasswordListener;
	}

	public void setIResetPasswordListener(
			IResetPasswordListener listener) {
		if(this.resetPasswordListener!=listener){
		this.resetPasswordListener = listener;
		}
	}
	
	/**
	 * Posts only the email address; unlike the profile-update URLs, the reset URL carries no
	 * token.
	 */
	public void ResetPassword(String Email) {
		try {
			MPCConnection con = _connectionsManager
					.createConnection(true);
			String path=ResetPasswordURL();
			if(path!=null){
				con.setURL(new URI(path));
				con.type = MPCConnectionType.resetPassword;
				con.setConnectionListener(this);
				con.addPostValue(
						new BasicNameValuePair("email", Email));
				con.POSTRequest();
				setResetPasswordIsLoading(true);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the URL for ResetPassword Method
	 * @return
	 */
	public String ResetPasswordURL(){
		// Builds the API base followed by "/restore", or null when apiURL() is null.
		StringBuilder sb = new StringBuilder();
		String api=apiURL();
		if(api==null){
			return null;
		}
		sb.append(apiURL());
		sb.append("/restore");
		return sb.toString();
	}

	public void updateData() {
		// The updating flag must be raised before getData, so that getData sees isUpdatingData()
		// true and leaves the getting-data flag alone.
		setUpdating(true);
		getData();
	}

	public boolean isUpdatingData() {
		return _isUpdating;
	}

	/**
	 * Both connection outcomes clear the getting-data and updating flags in the Profile branches.
	 * If no URL or an exception stops the request, the updating flag set by updateData stays
	 * raised.
	 */
	public void getData() {
		try {
			MPCConnection con = _connectionsManager
					.createConnection(true);
			String path=getDataURL();
			if(path!=null){
				con.setURL(new URI(path));
				con.type = MPCConnectionType.Profile;
				con.setConnectionListener(this);
				con.GETRequest();
				if (!isUpdatingData()) {
					setIsGettingData(true);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gets the URL for user profile.
	 */
	public String getDataURL() {
		// With base B, user ID 42 and token "abc" the result is "B/profile/42/abc". With no user
		// it is "B/profile/abc", and with no token the last segment is "0".
		StringBuilder sb = new StringBuilder();
		sb.append(apiURL());
		sb.append("/profile");
		if(getUser()!=null){
			sb.append("/" + getUser().ID);
		}
		sb.append("/" + getValue());
		return sb.toString();
	}

	public boolean isGettingData() {
		return _isGettingData;
	}

	/**
	 * Null until loadValue or a request sets it.
	 */
	private SecretValueStatus _valueStatus;
	public SecretValueStatus getStatus() {
		return _valueStatus;
	}

	/**
	 * Listeners are called only on a real change. Reaching Done empties the list, so each
	 * registration serves one sign-in wait and must be added again afterwards.
	 */
	public void setStatus(SecretValueStatus st) {
		if (_valueStatus != st) {
			this._valueStatus = st;
			
			if (_secretValueListeners != null) {
				for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
					if (listener.get() != null) {
						listener.get().secretValueStatusChanged(
								this._valueStatus);
					}
				}
				if (_valueStatus != null
						&& _valueStatus == SecretValueStatus.Done) {
					_secretValueListeners.clear();
				}
			}
		}
	}

	private String _accessToken;
	/**
	 * Writes only to SettingsDB; the in-memory token is set separately through setValue.
	 */
	public void saveValue(String v) {
		SettingsDB mDB =new SettingsDB(Home.sharedActivity);
		mDB.saveAccessToken(v);
	}

	/**
	 * Loads user's info from DB.
	 */
	public void loadUserInfo() {
        SettingsDB mDB =new SettingsDB(Home.sharedActivity);
        setUser(mDB.loadUserInfo());
	}

	/**
	 * Status becomes Done only when a stored token exists; with none, the status is left as it
	 * was, which is still null when called from the constructor.
	 */
	public void loadValue() {
		SettingsDB mDB =new SettingsDB(Home.sharedActivity);
		String load=mDB.loadAccessToken();
		setValue(load);
		
		if(load!=null){
			setStatus(SecretValueStatus.Done);
		}
	}

	/**
	 * A reference comparison on strings; either way the field ends up holding v.
	 */
	public void setValue(String v) {
		if(_accessToken!=v){
			_accessToken=v;
		}
	}

	/**
	 * Never returns null or empty: a missing or empty token becomes "0". This keeps every URL that
	 * ends in the token with a final segment.
	 */
	public String getValue() {
		if(_accessToken==null || _accessToken.equals("")){
			return "0";
		}
		
		return _accessToken;
	}

	/**
	 * When set, a failed Login shows its message in this context and then clears it. That dialog
	 * replaces the secret-value listeners' failure call for that attempt.
	 */
	private Context RecordContext;

	public Context getRecordContext() {
		return RecordContext;
	}

	public void setRecordContext(Context recordContext) {
		RecordContext = recordContext;
	}

	/**
	 * Handles the responses of the user connections.
	 */
	@Override
	public void connectionSucceeded(MPCConnection connection) {
		// Every reply is parsed as UserJSON, and its result flag picks the success or failure path
		// within each connection type.
		String response=connection.responseString;
		UserJSON json = new UserJSON(response);

		if (connection.type == MPCConnectionType.Login) {
			if (json.result) {
				// loadAccessToken must run before AccessToken is read, or the field is not filled
				// from the reply.
				json.loadAccessToken();
				setValue(json.AccessToken);
				saveValue(getValue());

				User user = new User();
				// A user ID of 0 in the reply is treated as absent, leaving the new User's default
				// ID.
				if(json.getUserID()!=0){
					user.ID=json.getUserID();
				}

				user.Name = json.getUserName();
				user.Pic_Path=json.getPic();
				user.Email = json.getEmail();
				setUser(user);
				SettingsDB mDB =new SettingsDB(Home.sharedActivity);
				mDB.saveUserInfo(getUser());
				
				// The sign-in type is persisted before Done, because setStatus(Done) notifies the
				// listeners and then clears them.
				setSignInType(SignInType.Menassah);

				setStatus(SecretValueStatus.Done);
			} else {
				setStatus(SecretValueStatus.Error);
				// The context dialog takes precedence; listeners get secretValueFailed only when
				// no RecordContext is set.
				if(RecordContext!=null){
					Farsi.showMessageDialog(
							RecordContext,
							Home.sharedActivity.getString(
									R.string.InvalidUserNamePassword));
					RecordContext=null;
				}
				else if (_secretValueListeners != null) {
					for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
						if (listener.get() != null) {
							listener.get().secretValueFailed(connection);
						}
					}
				}
			}

		}  else if(connection.type==MPCConnectionType.changePassword){
			if (json.result) {
				if(getChangePasswordListener() != null){
					getChangePasswordListener().changePasswordSucceeded();
				}
			} else {
				if(getChangePasswordListener() != null){
					getChangePasswordListener().changePasswordFailed(new MPCException(json.error));
				}
			}
			// In each operation branch the listener hears the result before the loading flag
			// drops, so a loading-changed handler sees the outcome already delivered.
			setChangePasswordIsLoading(false);
		} else if(connection.type==MPCConnectionType.resetPassword){
			if (json.result) {
				if(getResetPasswordListener() != null){
					getResetPasswordListener().resetPasswordSucceeded();
				}
			} else {
				if(getResetPasswordListener() != null){
					getResetPasswordListener().resetPasswordFailed(new MPCException(json.error));
				}
			}
			setResetPasswordIsLoading(false);
		} else if(connection.type==MPCConnectionType.SignUp){
			if (json.result) {
				if(getSignUpListener() != null){
					getSignUpListener().signUpSucceeded(json.message.toString());
				}
			} else {
				if(getSignUpListener() != null){
					getSignUpListener().signUpFailed(new MPCException(json.error));
				}
			}
			setSignUpIsLoading(false);
		} else if(connection.type==MPCConnectionType.ChangeEmail){
			if (json.result) {
				if(getChangeEmailListener() != null){
					getChangeEmailListener().changeEmailSucceeded();
				}
			} else {
				if(getChangeEmailListener() != null){
					getChangeEmailListener().changeEmailFailed(new MPCException(json.error));
				}
			}
			setChangeEmailIsLoading(false);
		}  else if(connection.type==MPCConnectionType.Profile){
			// The getting-data flag drops before the result is handled, and the updating flag
			// drops at the end whatever the result.
			this.setIsGettingData(false);
			if (json.result) {
				User user = json.getUser();
				// Fields are copied onto the existing user object; with no current user (signed
				// out meanwhile) there is nothing to update and the listener is not told. A user
				// ID of 0 is treated as absent and keeps the stored ID.
				if (this.getUser() != null) {
					if(json.getUserID()!=0){
						this.getUser().ID=json.getUserID();
					}

					this.getUser().FollowedShows = user.FollowedShows;
					this.getUser().FollowedChannels = user.FollowedChannels;
					// Update email address
					this.getUser().Email = json.getEmail();
					this.getUser().Name = json.getUserName();
					this.getUser().Pic_Path= user.Pic_Path;
					// We need to save the updated user.
					if(Home.sharedActivity!=null){
						SettingsDB mDB =new SettingsDB(Home.sharedActivity);
						mDB.saveUserInfo(getUser());
					}

					if (getOnGetDataSucceededListener() != null) {
						getOnGetDataSucceededListener().getDataSucceeded();
					}
				}
			} else {
				if (getOnGetDataFailedListener() != null) {
					getOnGetDataFailedListener().getDataFailed(new MPCException(json.error));
				}
			}
			this.setUpdating(false);
		} else if(connection.type==MPCConnectionType.TwitterLogin){
			// Same success steps as username and password sign-in, but the failure path here only
			// sets Error and does not call secretValueFailed on the listeners.
			if (json.result) {
				json.loadAccessToken();
				setValue(json.AccessToken);
				saveValue(getValue());

				User user = new User();
				if(json.getUserID()!=0){
					user.ID=json.getUserID();
				}
				user.Name = json.getUserName();
				user.Email = json.getEmail();
				user.Pic_Path= json.getPic();
				setUser(user);
				SettingsDB mDB =new SettingsDB(Home.sharedActivity);
				mDB.saveUserInfo(getUser());
				
				setSignInType(SignInType.Twitter);

				setStatus(SecretValueStatus.Done);
			} else {
				setStatus(SecretValueStatus.Error);
			}
		} else if(connection.type==MPCConnectionType.FacebookLogin){
			if (json.result) {
				json.loadAccessToken();
				setValue(json.AccessToken);
				saveValue(getValue());

				User user = new User();
				if(json.getUserID()!=0){
					user.ID=json.getUserID();
				}
				user.Name = json.getUserName();
				user.Email = json.getEmail();
                user.Pic_Path= json.getPic();
				setUser(user);
				SettingsDB mDB =new SettingsDB(Home.sharedActivity);
				mDB.saveUserInfo(getUser());
				
				setSignInType(SignInType.Facebook);
				setStatus(SecretValueStatus.Done);
			} else {
                // A rejected Facebook login also closes the active Facebook session. Listeners get
                // secretValueFailed before Error, while the list still holds them.
                if(Session.getActiveSession()!=null){
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
				if (_secretValueListeners != null) {
					for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
						if (listener.get() != null) {
							listener.get().secretValueFailed(connection);
						}
					}
				}
				setStatus(SecretValueStatus.Error);
			}
		} else if(connection.type==MPCConnectionType.Logout){
		}
	}

	/**
	 * Handles transport failures: operation listeners receive the connection's exception wrapped
	 * in ConnectionException. The three login types set Error first and then call
	 * secretValueFailed.
	 */
	public void connectionFailed(MPCConnection connection) {
		if(connection.type==MPCConnectionType.Login){
			setStatus(SecretValueStatus.Error);
			if (_secretValueListeners != null) {
				for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
					if (listener.get() != null) {
						listener.get().secretValueFailed(connection);
					}
				}
			}	
		}else if(connection.type==MPCConnectionType.changePassword){
			if(getChangePasswordListener() != null){
				getChangePasswordListener().changePasswordFailed(new ConnectionException(connection._exception));
			}
			setChangePasswordIsLoading(false);
		} else if(connection.type==MPCConnectionType.resetPassword){
			if(getResetPasswordListener() != null){
				getResetPasswordListener().resetPasswordFailed(new ConnectionException(connection._exception));
			}
			setResetPasswordIsLoading(false);
		} else if(connection.type==MPCConnectionType.SignUp){
			if(getSignUpListener() != null){
				getSignUpListener().signUpFailed(new ConnectionException(connection._exception));
			}
			setSignUpIsLoading(false);
		} else if(connection.type==MPCConnectionType.ChangeEmail){
			if(getChangeEmailListener() != null){
				getChangeEmailListener().changeEmailFailed(new ConnectionException(connection._exception));
			}
			setChangeEmailIsLoading(false);
		} else if(connection.type==MPCConnectionType.Profile){
			if (getOnGetDataFailedListener() != null) {
				getOnGetDataFailedListener().getDataFailed(new ConnectionException(connection._exception));
			}
			this.setIsGettingData(false);
			this.setUpdating(false);
		} else if(connection.type==MPCConnectionType.TwitterLogin){
			setStatus(SecretValueStatus.Error);
			if (_secretValueListeners != null) {
				for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
					if (listener.get() != null) {
						listener.get().secretValueFailed(connection);
					}
				}
			}
		} else if(connection.type==MPCConnectionType.FacebookLogin){
			setStatus(SecretValueStatus.Error);
			if (_secretValueListeners != null) {
				for (WeakReference<ISecretValueListener> listener : _secretValueListeners) {
					if (listener.get() != null) {
						listener.get().secretValueFailed(connection);
					}
				}
			}
		}
	}

	/**
	 * Created lazily on the first add, and null until then. Weak references mean registering does
	 * not keep a listener object alive.
	 */
	private List<WeakReference<ISecretValueListener>> _secretValueListeners;
	public void addSecretValueListener(ISecretValueListener listener) {
		if (_secretValueListeners == null) {
			_secretValueListeners = new ArrayList<WeakReference<ISecretValueListener>>();
		}

		// A listener equal to one already registered and still alive is not added again.
		ISecretValueListener obj = getListener(listener);
		if (obj == null) {
			_secretValueListeners.add(new WeakReference<ISecretValueListener>(
					listener));
		}
	}

	public void removeSecretValueListener(ISecretValueListener listener) {
		if (_secretValueListeners != null) {
			// The list holds weak references: the listener's own is cleared, not removed, as this can
			// run while setStatus walks the list.
			for (WeakReference<ISecretValueListener> item : _secretValueListeners)
				if (item.get() == listener)
					item.clear();
			if (_secretValueListeners.isEmpty()) {
				_secretValueListeners = null;
			}
		}
	}

	/**
	 * Null when signed out or before any sign-in; the Profile reply then updates nothing.
	 */
	public User getUser() {
		return _user;
	}

	public void setUser(User user) {
		if(_user!=user){
			_user = user;
		}
	}

	public OnIsGettingDataChangedListener getOnIsGettingDataChangedListener() {
		return _onIsGettingDataChangedListener;
	}

	public void setOnIsGettingDataChangedListener(OnIsGettingDataChangedListener onIsGettingDataChangedListener) {
		if(_onIsGettingDataChangedListener!=onIsGettingDataChangedListener){
			_onIsGettingDataChangedListener = onIsGettingDataChangedListener;
		}
	}

	public OnGetDataSucceededListener getOnGetDataSucceededListener() {
		return _onGetDataSucceededListener;
	}

	public void setOnGetDataSucceededListener(
			OnGetDataSucceededListener _onGetDataSucceededListener) {
		this._onGetDataSucceededListener = _onGetDataSucceededListener;
	}

	public OnGetDataFailedListener getOnGetDataFailedListener() {
		return _onGetDataFailedListener;
	}

	public void setOnGetDataFailedListener(
			OnGetDataFailedListener _onGetDataFailedListener) {
		this._onGetDataFailedListener = _onGetDataFailedListener;
	}

	public void setIsGettingData(boolean value) {
		if(_isGettingData!=value){
			_isGettingData=value;
			if(getOnIsGettingDataChangedListener()!=null){
				getOnIsGettingDataChangedListener().feedIsGettingDataChanged(value);
			}
		}
	}

	public void setUpdating(boolean _isUpdating) {
		if (this._isUpdating != _isUpdating) {
			this._isUpdating = _isUpdating;
			if (getOnUpdateListener() != null) {
				getOnUpdateListener().onUpdateIsLoadingChanged(_isUpdating);
			}
		}
	}

	public OnUpdateListener getOnUpdateListener() {
		return _onUpdateListener;
	}

	public void setOnUpdateListener(OnUpdateListener _onUpdateListener) {
		this._onUpdateListener = _onUpdateListener;
	}

	public SignInType getSignInType() {
		return _signInType;
	}
	/**
	 * Persists only on a change, through SettingsDB built from Home.sharedActivity.
	 */
	public void setSignInType(SignInType signInType) {
		if(_signInType!=signInType){
			_signInType=signInType;
	        SettingsDB mDB =new SettingsDB(Home.sharedActivity);
			mDB.saveSignInType(signInType);
		}
	}
	@Override
	public void secretValueSucceeded() {
		super.secretValueSucceeded();
		if (afterRegister != null) {
			afterRegister.run();
			afterRegister = null;
		}
	}
	

	@Override
	public void secretValueFailed(MPCConnection connection) {
		super.secretValueFailed(connection);
		connection.type=MPCConnectionType.Login;
		connectionFailed(connection);
	}

	/**
	 * Menassah is set by the username and password Login branch; None is the state after SignOut.
	 */
	public enum SignInType {
		None,
		Menassah,
		Facebook,
		Twitter
	}
}
