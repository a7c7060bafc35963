package twitterAuth.store;

import android.content.SharedPreferences;

/**
 * Keeps the Twitter access token and secret in the given preferences. A missing value reads as the
 * literal "", never null, so callers may compare it with "".
 */
public class SharedPreferencesCredentialStore {

	private static final String OAUTH_TOKEN = "twitter_oauth_token";
	private static final String OAUTH_TOKEN_SECRET = "twitter_oauth_token_secret";

	private final SharedPreferences prefs;

	public SharedPreferencesCredentialStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * Returns {token, secret}.
	 */
	public String[] read() {
		return new String[] { prefs.getString(OAUTH_TOKEN, ""), prefs.getString(OAUTH_TOKEN_SECRET, "") };
	}

	/**
	 * Stores {token, secret}. The write is committed at once, so a caller's next read sees it.
	 */
	public void write(String[] tokens) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(OAUTH_TOKEN, tokens[0]);
		editor.putString(OAUTH_TOKEN_SECRET, tokens[1]);
		editor.commit();
	}

	/**
	 * Removes both values (Twitter logout). read() then gives "" for each.
	 */
	public void clearCredentials() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(OAUTH_TOKEN);
		editor.remove(OAUTH_TOKEN_SECRET);
		editor.commit();
	}
}
