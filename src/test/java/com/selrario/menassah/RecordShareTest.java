/*
 * Drives two user journeys through Home. The first records a clip, replays it, signs in to send it
 * and checks it as the newest episode. The second shares an episode and a playlist to Facebook and
 * Twitter. Both use SocialTestBase's steps: startFeed makes the media player treat any file as one
 * second long, startedForResult moves from Home to a screen it started for a result, and
 * returnResult hands that screen's result back. Screens that Home starts are built by the test, so
 * Home's controller is paused, stopped and resumed around them as the device would do.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.selrario.menassah.player.MPCPlayer.PlayerState;

import twitterAuth.OAuthAccessTokenActivity;

/** Recording and sharing (jobs 22 and 27). */
@RunWith(RobolectricTestRunner.class)
public class RecordShareTest extends SocialTestBase {

	@Test
	public void recordSignInSendAndLandOnNewEpisode() throws Exception {
		startFeed();
		tapMenuItem(R.id.item_five);
		// The record menu item must start RecordActivity with request code 13; startedForResult
		// checks that code and builds the screen while Home is paused and stopped.
		RecordActivity activity = startedForResult(RecordActivity.class, 13);
		RecordFragment recorder = (RecordFragment) activity.getSupportFragmentManager().findFragmentByTag("RecordFragment");

		// Start; back is blocked while recording; the recording stops by itself after five minutes.
		activity.findViewById(R.id.btnStartStopRecord_recordNew).performClick();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// 299 000 ms is just under the 300 000 ms limit, so the player buttons are still hidden;
		// the next 2 000 ms cross it, and the buttons show once recording has stopped.
		idleFor(299_000);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_player_button_container).getVisibility());
		idleFor(2_000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_player_button_container).getVisibility());
		// writeRecording copies a one-second sample to the recorder's path, so there is a file to
		// replay and send.
		writeRecording(recorder);

		// Replay it.
		activity.findViewById(R.id.btnListen_recordNew).performClick();
		// Replay starts asynchronously, so the test waits for the player's state instead of
		// checking it at once.
		waitFor(() -> recorder.mPlayerViewController.getPlayer().getState() == PlayerState.Playing);

		// Send: signed out, so sign in first.
		activity.findViewById(R.id.btnSendFile_recordNew).performClick();
		// The pending transaction is run now so that the check below sees LoginFragment in the
		// container.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer) instanceof LoginFragment);
		login(activity, "sara", "sara12345");
		// A successful login continues the send flow to RecordedSendingFragment, whose title,
		// description and tag fields are filled next.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer) instanceof RecordedSendingFragment);
		((EditText) activity.findViewById(R.id.ed_title_send)).setText("my recording");
		((EditText) activity.findViewById(R.id.ed_description_send)).setText("recorded at home");
		((EditText) activity.findViewById(R.id.ed_tag_send)).setText("home");
		activity.findViewById(R.id.btnSendFile_sends).performClick();
		// The activity finishes once the upload is done; its progress bar and "100 % " label can
		// still be read on the finishing screen.
		waitFor(activity::isFinishing);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_send_record).getVisibility());
		assertEquals("100 % ", text(activity.findViewById(android.R.id.content), R.id.lbl_send_record));

		// Handing RecordActivity's result to Home opens the new episode's page, where row 0 is the
		// details row with the title and description just sent.
		returnResult();
		EpisodeFeedFragment page = (EpisodeFeedFragment) contentFragment();
		waitFor(() -> page.IsLoaded() && !page._epMgr.isGettingData());
		View details = row(page, 0);
		assertEquals("my recording", text(details, R.id.title_txt));
		assertEquals("recorded at home", text(details, R.id.txtDescription_episodeDetails));
	}

	@Test
	public void shareEpisodeAndPlaylistToFacebookAndTwitter() throws Exception {
		startFeed();
		// Sharing is tried signed in, from row 0 of episode 18's page, which holds the share
		// button.
		signIn("ali", "ali12345");
		View details = row(openEpisode(18), 0);
		details.findViewById(R.id.btn_episodeDetail_share).performClick();
		share("Facebook");
		idleFor(100);
		// shown() shapes the resource string the way the app's Arabic views do, so it compares
		// equal to the dialog's text.
		assertEquals(shown(R.string.Postedsuccessfully), dialogText());

		// Twitter: no tokens yet, so its sign-in runs first, then the tweet editor.
		details.findViewById(R.id.btn_episodeDetail_share).performClick();
		share("Twitter");
		// With no Twitter tokens, sharing starts OAuthAccessTokenActivity; the test builds it from
		// that same intent while Home is paused, then resumes Home so the tweet dialog can appear.
		Intent signIn = shadowOf(home).getNextStartedActivity();
		assertEquals(OAuthAccessTokenActivity.class.getName(), signIn.getComponent().getClassName());
		controller.pause();
		Robolectric.buildActivity(OAuthAccessTokenActivity.class, signIn).setup();
		controller.resume();
		AlertDialog tweet = ShadowAlertDialog.getLatestAlertDialog();
		EditText editor = (EditText) tweet.findViewById(R.id.ed_twitterdialog_textenter);
		TextView counter = (TextView) tweet.findViewById(R.id.lbl_twitterdialog_counter);
		// The editor is prefilled with text holding episode 18's link, and the counter starts at
		// the editor's own length.
		assertTrue(editor.getText().toString().contains("http://sample.example/a/18/"));
		assertEquals(String.valueOf(editor.length()), counter.getText().toString());
		editor.setText("listen to this");
		// "listen to this" is 14 characters, so the counter follows the edited text.
		assertEquals("14", counter.getText().toString());
		tweet.findViewById(R.id.bt_twitterdialog_ok).performClick();
		idleFor(100);
		assertEquals(shown(R.string.Tweetedsuccessfully), dialogText());

		// A playlist from its menu: Twitter now goes straight to the editor.
		tapMenuItem(R.id.item_four);
		ListView playlists = list();
		// The playlists list loads asynchronously; its row 0 is opened once the adapter has rows.
		waitFor(() -> unwrap(playlists) != null && unwrap(playlists).getCount() > 0);
		unwrap(playlists).getView(0, null, playlists).performClick();
		idleFor(100);
		PlaylistFragment playlist = (PlaylistFragment) contentFragment();
		waitFor(() -> !playlist._psMngr.isGettingData() && playlist._psMngr.getPlaylist().getEpisodes() != null);
		menu(1);
		share("Twitter");
		idleFor(100);
		editor = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_twitterdialog_textenter);
		// The shared text must end with the playlist link built from this playlist's id, followed
		// by "/-".
		assertTrue(editor.getText().toString().endsWith("http://sample.example/playlist/" + playlist._psMngr.getPlaylist().getID() + "/-"));
	}
}
