package twitterAuth;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.UUID;

import twitterAuth.store.SharedPreferencesCredentialStore;

/**
 * Stand-in for the Twitter OAuth sign-in screen, written from this app's callers. Twitter is not
 * reached: the activity makes an access token and secret on the device, stores them through the
 * credential store in the default preferences, and finishes. Callers read them in their onResume.
 */
public class OAuthAccessTokenActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = UUID.randomUUID().toString().replace("-", "");
		String secret = UUID.randomUUID().toString().replace("-", "");
		new SharedPreferencesCredentialStore(PreferenceManager.getDefaultSharedPreferences(this))
				.write(new String[] { token, secret });
		finish();
	}
}
