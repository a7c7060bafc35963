package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import DB.SettingsDB;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;

/** Issue 11, jobs 1-6: sign-in, sign-up, password reset, profile, account changes and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	@Before
	public void returningUser() {
		new SettingsDB(RuntimeEnvironment.getApplication()).saveTutorialStatus(true);
	}

	// job 1
	@Test
	public void signInFromMyFeedCarriesOnToTheFeed() throws Exception {
		startHome();
		menu(R.id.item_two);
		LoginFragment login = (LoginFragment) contentFragment();
		login.btnlogin.performClick();
		assertEquals("*", String.valueOf(login.txtUserName.getError()));
		login.txtUserName.setText("ali");
		login.btnlogin.performClick();
		assertEquals("*", String.valueOf(login.txtPassword.getError()));
		assertNull(UserManager.defaultManager.getStatus());

		login.txtPassword.setText("wrong");
		login.btnlogin.performClick();
		waitFor(() -> dialogText() != null);
		assertEquals(home.getString(R.string.InvalidUserNamePassword), dialogText());
		assertTrue(contentFragment() == login);

		login.txtPassword.setText("ali12345");
		login.btnlogin.performClick();
		waitFor(() -> contentFragment() instanceof UserFeedFragment);
		assertEquals(SecretValueStatus.Done, UserManager.defaultManager.getStatus());
		UserFeedFragment feed = (UserFeedFragment) contentFragment();
		waitFor(() -> feed._listView.getAdapter() != null && feed._listView.getAdapter().getCount() > 2);
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
	}

	// job 1, slip 7.7: leaving the login screen unsubscribes it from the user manager
	@Test
	public void leavingTheLoginScreenUnsubscribesIt() throws Exception {
		startHome();
		menu(R.id.item_two);
		LoginFragment login = (LoginFragment) contentFragment();
		login.txtUserName.setText("ali");
		login.txtPassword.setText("wrong");
		login.btnlogin.performClick();
		waitFor(() -> dialogText() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		home.onBackPressed();
		idleFor(500);
		UserFeedFragment feed = (UserFeedFragment) contentFragment();
		assertEquals(home.getString(R.string.PleaseSignIn), feed._txtNoResults.getText().toString());
		assertNull(UserManager.defaultManager.getListener(login));
	}

	// job 2
	@Test
	public void facebookAndTwitterSignInFromLoginAndSignUp() throws Exception {
		startHome();
		for (int i = 0; i < 4; i++) {
			menu(R.id.item_six);
			LoginFragment login = (LoginFragment) contentFragment();
			View button = i == 0 ? login.btnFaceBookLogin : i == 1 ? login.btnTwitterLogin : null;
			if (button == null) {
				login.btnCreatAccount.performClick();
				idleFor(500);
				SignUpFragment signUp = (SignUpFragment) contentFragment();
				button = i == 2 ? signUp.btnFaceBook : signUp.btnTwitter;
			}
			button.performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			if (started != null) { // the Twitter sign-in screen
				Robolectric.buildActivity(twitterAuth.OAuthAccessTokenActivity.class, started).setup();
				controller.pause().resume();
			}
			waitFor(() -> contentFragment() instanceof ProfileFragment && ((ProfileFragment) contentFragment()).IsLoaded());
			String name = userCellText(R.id.txtName_profileHeader);
			assertEquals(UserManager.defaultManager.getUser().Name, name);
			assertTrue(name.startsWith(i % 2 == 0 ? "facebook_" : "twitter_"));
			assertEquals(i % 2 == 0 ? UserManager.SignInType.Facebook : UserManager.SignInType.Twitter,
					UserManager.defaultManager.getSignInType());
			UserManager.defaultManager.SignOut(true);
			home.onBackPressed();
			idleFor(500);
		}
	}

	// job 3
	@Test
	public void signUpRefusesTakenNameAndEmailThenTheNewAccountSignsIn() throws Exception {
		startHome();
		menu(R.id.item_two);
		((LoginFragment) contentFragment()).btnCreatAccount.performClick();
		idleFor(500);
		SignUpFragment signUp = (SignUpFragment) contentFragment();
		String[][] tries = { { "ali", "new@example.com", "UserNameExist" }, { "nour", "sara@example.com", "EmailExist" },
				{ "nour", "nour@example.com", "signupcorrect" } };
		for (String[] t : tries) {
			signUp.txtUserName.setText(t[0]);
			signUp.txtPassword.setText("nour12345");
			signUp.txtEmail.setText(t[1]);
			signUp.btnSignUp.performClick();
			waitFor(() -> dialogText() != null);
			int id = home.getResources().getIdentifier(t[2], "string", home.getPackageName());
			assertEquals(home.getString(id), dialogText());
			if (!t[2].equals("signupcorrect"))
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(500);
		LoginFragment login = (LoginFragment) contentFragment();
		login.txtUserName.setText("nour");
		login.txtPassword.setText("nour12345");
		login.btnlogin.performClick();
		waitFor(() -> contentFragment() instanceof UserFeedFragment);
		assertEquals("nour@example.com", UserManager.defaultManager.getUser().Email);
	}

	// job 4
	@Test
	public void forgottenPasswordShowsTheServersAnswer() throws Exception {
		startHome();
		menu(R.id.item_two);
		((LoginFragment) contentFragment()).btnForgotPassword.performClick();
		idleFor(500);
		ForgetPasswordFragment forget = (ForgetPasswordFragment) contentFragment();
		forget.btnForgotPassword.performClick();
		assertEquals("*", String.valueOf(forget.EditTxtEmail.getError()));
		forget.EditTxtEmail.setText("nobody@example.com");
		forget.btnForgotPassword.performClick();
		waitFor(() -> dialogText() != null);
		assertEquals("email address not found", dialogText());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		forget.EditTxtEmail.setText("ali@example.com");
		forget.btnForgotPassword.performClick();
		waitFor(() -> dialogText() != null);
		assertEquals(home.getString(R.string.PasswordResetSucceeded), dialogText());
	}

	// job 5, slip 7.5 (the picture)
	@Test
	public void profileShowsUserFollowsAndPullToRefresh() throws Exception {
		ProfileFragment profile = openProfileSignedIn("ali", "ali12345");
		assertEquals("ali", userCellText(R.id.txtName_profileHeader));
		assertEquals("ali@example.com", userCellText(R.id.txtEmail_profileHeader));
		ImageView pic = (ImageView) profile.getUserCell().getView().findViewById(R.id.img_profileHeader);
		// the server's user.png is 32 px wide, the placeholder ic_default 96
		waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 32);
		assertEquals(2 + 2, rows(profile)); // user, switch, shows 1 and 3
		((ViewGroup) profile.getFollowedSwitch()).getChildAt(0).performClick();
		assertEquals(2 + 1, rows(profile)); // channel 1

		// the same user follows channel 2 elsewhere; pulling the list down shows it
		get(apiBase() + "/followchannel/2/" + UserManager.defaultManager.getValue());
		pull(profile._listView);
		waitFor(() -> rows(profile) == 2 + 2);
	}

	// job 5: with nothing followed the profile suggests shows, and channels on the switch
	@Test
	public void profileWithoutFollowsSuggests() throws Exception {
		ProfileFragment profile = openProfileSignedIn("sara", "sara12345");
		waitFor(() -> rows(profile) == 2 + 5); // user, switch, the five shows
		((ViewGroup) profile.getSuggestSwitch()).getChildAt(0).performClick();
		assertEquals(2 + 3, rows(profile)); // the three channels
	}

	// job 6
	@Test
	public void changePasswordAndEmailThenSignOut() throws Exception {
		ProfileFragment profile = openProfileSignedIn("ali", "ali12345");
		profileMenu(0);
		ChangePasswordFragment pass = (ChangePasswordFragment) contentFragment();
		pass.txtOldPassword.setText("wrong");
		pass.txtNewPassword.setText("ali67890");
		pass.btnChangePassword.performClick();
		waitFor(() -> dialogText() != null);
		assertEquals(home.getString(R.string.InvalidOldPasswrd), dialogText());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		pass.txtOldPassword.setText("ali12345");
		pass.btnChangePassword.performClick();
		waitFor(() -> dialogText() != null);
		assertEquals(home.getString(R.string.PasswordChangedSucceeded), dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> contentFragment() instanceof ProfileFragment && ((ProfileFragment) contentFragment()).IsLoaded());

		profileMenu(1);
		ChangeEmailFragment email = (ChangeEmailFragment) contentFragment();
		assertEquals("ali@example.com", email.txtCurrentEmail.getText().toString());
		email.txtNewMail.setText("ali@new.example.com");
		email.btnChangeMail.performClick();
		waitFor(() -> dialogText() != null);
		assertEquals(home.getString(R.string.EmailChangedSucceeded), dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> contentFragment() instanceof ProfileFragment && ((ProfileFragment) contentFragment()).IsLoaded());
		assertEquals("ali@new.example.com", userCellText(R.id.txtEmail_profileHeader));

		String token = UserManager.defaultManager.getValue();
		profileMenu(2);
		idleFor(500);
		assertTrue(contentFragment() instanceof GlobalFeedFragment);
		assertEquals(SecretValueStatus.None, UserManager.defaultManager.getStatus());
		assertNull(new SettingsDB(home).loadAccessToken());
		waitFor(() -> get(apiBase() + "/profile/" + token).contains("invalid access token"));

		// both changes are kept by the server: the new password signs in and brings the new email
		openProfileSignedIn("ali", "ali67890");
		assertEquals("ali@new.example.com", userCellText(R.id.txtEmail_profileHeader));
	}

	/** Starts the app if needed, signs in through the app's UserManager and opens the profile from the side menu. */
	private ProfileFragment openProfileSignedIn(String name, String password) throws Exception {
		if (home == null)
			startHome();
		if (UserManager.defaultManager == null)
			UserManager.defaultManager = new UserManager(new com.selrario.menassah.sdkExtensions.ConnectionsManager());
		UserManager.defaultManager.SignIn(name, password);
		waitFor(() -> UserManager.defaultManager.getStatus() == SecretValueStatus.Done);
		menu(R.id.item_six);
		ProfileFragment profile = (ProfileFragment) contentFragment();
		waitFor(() -> profile.IsLoaded());
		return profile;
	}

	/** The menu key on the profile shows its menu dialog; taps the item. */
	private void profileMenu(int which) {
		home.openOptionsMenu();
		idleFor(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idleFor(500);
	}

	/** Opens the side menu with its button and taps the item. */
	private void menu(int id) {
		home.findViewById(R.id.activity_btnMenu).performClick();
		ListView list = (ListView) home.getMenu().getMenu().findViewById(R.id.menu_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((HeaderedActivity.SlideMenuItem) list.getAdapter().getItem(i)).id == id) {
				list.performItemClick(null, i, i);
				idleFor(500);
				return;
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	private void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** Rows of the profile list below the pull-to-refresh header. */
	private static int rows(ProfileFragment profile) {
		return ((HeaderViewListAdapter) profile._listView.getAdapter()).getWrappedAdapter().getCount();
	}

	private String userCellText(int id) {
		ProfileFragment profile = (ProfileFragment) contentFragment();
		return ((TextView) profile.getUserCell().getView().findViewById(id)).getText().toString();
	}

	/** The stand-in server's API base, as the app uses it. */
	private static String apiBase() {
		String url = UserManager.defaultManager.getDataURL();
		return url.substring(0, url.indexOf("/profile"));
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** The text of the newest alert still showing, or null. */
	private String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing())
			return null;
		TextView t = (TextView) d.findViewById(R.id.text_alertLayout);
		return t == null ? null : t.getText().toString();
	}
}
