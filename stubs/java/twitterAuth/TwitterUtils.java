package twitterAuth;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import java.util.UUID;

import twitterAuth.store.SharedPreferencesCredentialStore;

/**
 * Stand-in for the Twitter helper calls, written from this app's callers. Nothing is sent to
 * Twitter: a tweet counts as sent whenever a token and secret are stored, and the account name is
 * a fixed stand-in name made from the stored token.
 */
public class TwitterUtils {

	private static final String TAG = "TwitterUtils";

	/**
	 * Returns a status line for the sent tweet, or "" when no token or secret is stored.
	 */
	public static String sendTweet(SharedPreferences prefs, String text) {
		String[] tokens = new SharedPreferencesCredentialStore(prefs).read();
		if ("".equals(tokens[0]) || "".equals(tokens[1])) {
			return "";
		}
		String status = accountName(tokens[0]) + " " + UUID.randomUUID().toString().replace("-", "") + ": " + text;
		Log.i(TAG, "tweet sent " + status);
		return status;
	}

	/**
	 * Fills the label with the account's name. With no stored token the label is left as it is.
	 */
	public static void gettwitterName(SharedPreferences prefs, TextView target) {
		String[] tokens = new SharedPreferencesCredentialStore(prefs).read();
		if (!"".equals(tokens[0])) {
			target.setText(accountName(tokens[0]));
		}
	}

	/**
	 * The same token always gives the same name.
	 */
	private static String accountName(String token) {
		return "@standin_" + token.substring(0, Math.min(8, token.length()));
	}
}
