/*
 * Drives the app's account screens end to end under Robolectric against the local API server that
 * AppTestBase starts, and checks the screens, UserManager's static state and the server's data
 * together. Each test starts Home as a returning user and reaches a screen through the side menu
 * or a screen's menu dialog. It then taps buttons and uses waitFor until the background requests
 * finish and the main looper has shown their result. UserManager.defaultManager is the state the
 * tests share with the app, and the base class resets it before each test. Some tests hold the
 * server store's lock so that its answer comes only after the test has left the screen or signed
 * out.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;

/** Issue 11, jobs 1-6: sign-in, sign-up, password reset, profile, account changes and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	// job 1
	@Test
	public void signInFromMyFeedCarriesOnToTheFeed() throws Exception {
		startReturning();
		tapMenuItem(R.id.item_two);
		LoginFragment login = (LoginFragment) contentFragment();
		login.btnlogin.performClick();
		// An empty name is refused on the device with a "*" error before any request is made; once
		// the name is filled, the password gets the same check.
		assertEquals("*", String.valueOf(login.txtUserName.getError()));
		login.txtUserName.setText("ali");
		login.btnlogin.performClick();
		assertEquals("*", String.valueOf(login.txtPassword.getError()));
		// A null status shows that neither refused tap started a sign-in.
		assertNull(UserManager.defaultManager.getStatus());

		login.txtPassword.setText("wrong");
		login.btnlogin.performClick();
		// A wrong password needs the server's answer, which arrives as an alert, and the login
		// screen stays in place.
		waitFor(() -> dialogText() != null);
		assertEquals(home.getString(R.string.InvalidUserNamePassword), dialogText());
		assertTrue(contentFragment() == login);

		login.txtPassword.setText("ali12345");
		login.btnlogin.performClick();
		// The right password carries on to the feed rather than to the profile, because the login
		// screen was opened from the feed's menu item.
		waitFor(() -> contentFragment() instanceof UserFeedFragment);
		assertEquals(SecretValueStatus.Done, UserManager.defaultManager.getStatus());
		UserFeedFragment feed = (UserFeedFragment) contentFragment();
		waitFor(() -> feed._listView.getAdapter() != null && feed._listView.getAdapter().getCount() > 2);
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
	}

	// job 1, slip 7.7: leaving the login screen unsubscribes it from the user manager
	@Test
	public void leavingTheLoginScreenUnsubscribesIt() throws Exception {
		startReturning();
		tapMenuItem(R.id.item_two);
		LoginFragment login = (LoginFragment) contentFragment();
		login.txtUserName.setText("ali");
		login.txtPassword.setText("wrong");
		login.btnlogin.performClick();
		waitFor(() -> dialogText() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Going back after a failed sign-in lands on the feed, which asks to sign in; the manager
		// must no longer hold the login screen as a listener.
		home.onBackPressed();
		idleFor(500);
		UserFeedFragment feed = (UserFeedFragment) contentFragment();
		assertEquals(home.getString(R.string.PleaseSignIn), feed._txtNoResults.getText().toString());
		assertNull(UserManager.defaultManager.getListener(login));
	}

	// job 2
	@Test
	public void facebookAndTwitterSignInFromLoginAndSignUp() throws Exception {
		startReturning();
		// There are four rounds. Rounds 0 and 1 use the login screen's Facebook and Twitter
		// buttons, and rounds 2 and 3 use the sign-up screen's. Even rounds are Facebook and odd
		// rounds Twitter, which the asserts check through i % 2.
		for (int i = 0; i < 4; i++) {
			tapMenuItem(R.id.item_six);
			LoginFragment login = (LoginFragment) contentFragment();
			View button = i == 0 ? login.btnFaceBookLogin : i == 1 ? login.btnTwitterLogin : null;
			if (button == null) {
				login.btnCreatAccount.performClick();
				idleFor(500);
				SignUpFragment signUp = (SignUpFragment) contentFragment();
				button = i == 2 ? signUp.btnFaceBook : signUp.btnTwitter;
			}
			button.performClick();
			// Only the Twitter button starts an activity. That activity is built and set up here,
			// then Home is paused and resumed as it would be on returning from it.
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
			// Signing out and going back lets the next round start signed out from the same
			// screen.
			UserManager.defaultManager.SignOut(true);
			home.onBackPressed();
			idleFor(500);
		}
	}

	// job 3
	@Test
	public void signUpRefusesTakenNameAndEmailThenTheNewAccountSignsIn() throws Exception {
		startReturning();
		tapMenuItem(R.id.item_two);
		((LoginFragment) contentFragment()).btnCreatAccount.performClick();
		idleFor(500);
		SignUpFragment signUp = (SignUpFragment) contentFragment();
		// Each row holds a name, an email and the resource name of the alert expected for them:
		// first a taken name, then a taken email, then a free pair that succeeds.
		String[][] tries = { { "ali", "new@example.com", "UserNameExist" }, { "nour", "sara@example.com", "EmailExist" },
				{ "nour", "nour@example.com", "signupcorrect" } };
		for (String[] t : tries) {
			signUp.txtUserName.setText(t[0]);
			signUp.txtPassword.setText("nour12345");
			signUp.txtEmail.setText(t[1]);
			signUp.btnSignUp.performClick();
			waitFor(() -> dialogText() != null);
			// The expected text is looked up by resource name at run time, so "EmailExist"
			// resolves to the app's string of that name.
			int id = home.getResources().getIdentifier(t[2], "string", home.getPackageName());
			assertEquals(home.getString(id), dialogText());
			// Failed tries dismiss their alert so that the next waitFor sees only the new one. The
			// success alert stays open for its positive button below.
			if (!t[2].equals("signupcorrect"))
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// Confirming the success alert returns to the login screen, where the new account then
		// signs in.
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
		startReturning();
		tapMenuItem(R.id.item_two);
		((LoginFragment) contentFragment()).btnForgotPassword.performClick();
		idleFor(500);
		ForgetPasswordFragment forget = (ForgetPasswordFragment) contentFragment();
		forget.btnForgotPassword.performClick();
		// The same on-device "*" check applies to an empty email.
		assertEquals("*", String.valueOf(forget.EditTxtEmail.getError()));
		forget.EditTxtEmail.setText("nobody@example.com");
		forget.btnForgotPassword.performClick();
		waitFor(() -> dialogText() != null);
		// An unknown address shows the server's own message text rather than an app string.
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
		pullDown(profile._listView);
		// The refresh is a new background request, so the test waits until the count is back to 2
		// + 2, which now includes channel 2.
		waitFor(() -> rows(profile) == 2 + 2);
	}

	// job 5: with nothing followed the profile suggests shows, and channels on the switch
	@Test
	public void profileWithoutFollowsSuggests() throws Exception {
		ProfileFragment profile = openProfileSignedIn("sara", "sara12345");
		// The five suggested shows can arrive after the profile reports it is loaded, hence the
		// wait.
		waitFor(() -> rows(profile) == 2 + 5); // user, switch, the five shows
		((ViewGroup) profile.getSuggestSwitch()).getChildAt(0).performClick();
		assertEquals(2 + 3, rows(profile)); // the three channels
	}

	// job 6
	@Test
	public void changePasswordAndEmailThenSignOut() throws Exception {
		ProfileFragment profile = openProfileSignedIn("ali", "ali12345");
		// Item 0 of the profile's menu dialog opens the change-password screen, item 1 the
		// change-email screen and item 2 signs out.
		menu(0);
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
		// Confirming the success alert goes back to the profile, which loads again before the next
		// step.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> contentFragment() instanceof ProfileFragment && ((ProfileFragment) contentFragment()).IsLoaded());

		menu(1);
		ChangeEmailFragment email = (ChangeEmailFragment) contentFragment();
		assertEquals("ali@example.com", email.txtCurrentEmail.getText().toString());
		email.txtNewMail.setText("ali@new.example.com");
		email.btnChangeMail.performClick();
		waitFor(() -> dialogText() != null);
		assertEquals(home.getString(R.string.EmailChangedSucceeded), dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> contentFragment() instanceof ProfileFragment && ((ProfileFragment) contentFragment()).IsLoaded());
		assertEquals("ali@new.example.com", userCellText(R.id.txtEmail_profileHeader));

		// The token is kept before signing out so that the server can be asked afterwards whether
		// it still accepts it.
		String token = UserManager.defaultManager.getValue();
		menu(2);
		idleFor(500);
		assertTrue(contentFragment() instanceof GlobalFeedFragment);
		// Signing out leaves the status at None, opens the global feed and removes the stored
		// token. The server then answers the old token with "invalid access token"; polling covers
		// a sign-out request that reaches the server late.
		assertEquals(SecretValueStatus.None, UserManager.defaultManager.getStatus());
		assertNull(db().loadAccessToken());
		waitFor(() -> get(apiBase() + "/profile/" + token).contains("invalid access token"));

		// both changes are kept by the server: the new password signs in and brings the new email
		openProfileSignedIn("ali", "ali67890");
		// home is already set at this point, so openProfileSignedIn signs in again without
		// restarting the app.
		assertEquals("ali@new.example.com", userCellText(R.id.txtEmail_profileHeader));
	}

	/** Account screens left before the server answers them take no answer afterwards. */
	@Test
	public void accountScreensLeftBeforeTheAnswerIgnoreIt() throws Exception {
		openProfileSignedIn("ali", "ali12345");
		menu(0);
		ChangePasswordFragment pass = (ChangePasswordFragment) contentFragment();
		pass.txtOldPassword.setText("ali12345");
		pass.txtNewPassword.setText("ali67890");
		// The test runs through three screens in turn, change password, change email and forgotten
		// password, and each one must ignore an answer that comes after it has been left.
		leaveBeforeTheAnswer(pass.btnChangePassword);
		menu(1);
		ChangeEmailFragment email = (ChangeEmailFragment) contentFragment();
		email.txtNewMail.setText("ali@new.example.com");
		leaveBeforeTheAnswer(email.btnChangeMail);

		UserManager.defaultManager.SignOut(false);
		tapMenuItem(R.id.item_two);
		((LoginFragment) contentFragment()).btnForgotPassword.performClick();
		idleFor(500);
		ForgetPasswordFragment forget = (ForgetPasswordFragment) contentFragment();
		forget.EditTxtEmail.setText("ali@example.com");
		leaveBeforeTheAnswer(forget.btnForgotPassword);
	}

	/** Taps the screen's button, goes back while the server holds its answer, then lets the answer come. */
	private void leaveBeforeTheAnswer(View button) throws Exception {
		// While the test holds the store's lock, the server cannot answer, so the back press and
		// idling happen before the reply exists.
		synchronized (store()) {
			button.performClick();
			home.onBackPressed();
			idleFor(500);
		}
		// The sleep gives the server's thread time to answer, and idling then runs whatever the
		// app posts; no alert may appear.
		Thread.sleep(500);
		idleFor(500);
		assertNull(dialogText());
	}

	/** A profile refresh that cannot reach the server ends; an answer that comes after signing out changes nothing. */
	@Test
	public void profileRefreshWithoutConnectionEndsAndAnAnswerAfterSignOutIsDropped() throws Exception {
		ProfileFragment profile = openProfileSignedIn("ali", "ali12345");
		// The working host is saved so that it can be restored after the failed refresh.
		String host = System.getProperty("menassah.api.host");
		// Requests to a port where nothing listens are refused, so the refresh fails quickly.
		System.setProperty("menassah.api.host", unreachableHost());
		pullDown(profile._listView);
		// The refresh has started; the wait then shows that it ends even though the connection
		// failed.
		assertTrue(UserManager.defaultManager.isUpdatingData());
		waitFor(() -> !UserManager.defaultManager.isUpdatingData());

		System.setProperty("menassah.api.host", host);
		synchronized (store()) { // the server answers only after this block
			// getData sends a request that the server cannot answer until the block ends, so
			// SignOut runs before the answer arrives.
			UserManager.defaultManager.getData();
			UserManager.defaultManager.SignOut(false);
		}
		waitFor(() -> !UserManager.defaultManager.isGettingData());
		// After the late answer the user stays null and no token is stored again.
		assertNull(UserManager.defaultManager.getUser());
		assertNull(db().loadAccessToken());
	}

	/** Starts the app if needed, signs in through the app's UserManager and opens the profile from the side menu. */
	private ProfileFragment openProfileSignedIn(String name, String password) throws Exception {
		// home is null only on the first call within a test.
		if (home == null)
			startReturning();
		signIn(name, password);
		tapMenuItem(R.id.item_six);
		ProfileFragment profile = (ProfileFragment) contentFragment();
		waitFor(() -> profile.IsLoaded());
		return profile;
	}

	/** Rows of the profile list below the pull-to-refresh header. */
	private static int rows(ProfileFragment profile) {
		// unwrap drops the pull-to-refresh header's adapter, so only content rows are counted.
		return unwrap(profile._listView).getCount();
	}

	private String userCellText(int id) {
		// The content fragment is looked up on each call, so the text comes from whichever profile
		// screen shows now, even after the profile has been replaced.
		ProfileFragment profile = (ProfileFragment) contentFragment();
		return ((TextView) profile.getUserCell().getView().findViewById(id)).getText().toString();
	}

	/** The stand-in server's API base, as the app uses it. */
	private static String apiBase() {
		String url = UserManager.defaultManager.getDataURL();
		return url.substring(0, url.indexOf("/profile"));
	}
}
