package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.selrario.menassah.player.MPCPlayer.PlayerState;

import DB.SettingsDB;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;

/** Recording and sharing (jobs 22 and 27). */
@RunWith(RobolectricTestRunner.class)
public class RecordShareTest extends AppTestBase {

	@Test
	public void recordSignInSendAndLandOnNewEpisode() throws Exception {
		startFeed();
		sideMenu(R.id.item_five);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(13, started.requestCode);
		controller.pause();
		ActivityController<RecordActivity> record = Robolectric.buildActivity(RecordActivity.class, started.intent).setup();
		controller.stop();
		RecordActivity activity = record.get();
		RecordFragment recorder = (RecordFragment) activity.getSupportFragmentManager().findFragmentByTag("RecordFragment");

		// Start; back is blocked while recording; the recording stops by itself after five minutes.
		activity.findViewById(R.id.btnStartStopRecord_recordNew).performClick();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		idleFor(299_000);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_player_button_container).getVisibility());
		idleFor(2_000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_player_button_container).getVisibility());
		assertEquals("00:00", CommentsLikesTest.text(activity.findViewById(android.R.id.content), R.id.txtTime_recordNew));
		CommentsLikesTest.writeRecording(recorder);

		// Replay it.
		activity.findViewById(R.id.btnListen_recordNew).performClick();
		waitFor(() -> recorder.mPlayerViewController.getPlayer().getState() == PlayerState.Playing);

		// Send: signed out, so sign in first.
		activity.findViewById(R.id.btnSendFile_recordNew).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer) instanceof LoginFragment);
		((EditText) activity.findViewById(R.id.txtUserName_loginAccount)).setText("sara");
		((EditText) activity.findViewById(R.id.txtPassword_loginAccount)).setText("sara12345");
		activity.findViewById(R.id.btnlogin_loginAccount).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer) instanceof RecordedSendingFragment);
		((EditText) activity.findViewById(R.id.ed_title_send)).setText("my recording");
		((EditText) activity.findViewById(R.id.ed_description_send)).setText("recorded at home");
		((EditText) activity.findViewById(R.id.ed_tag_send)).setText("home");
		activity.findViewById(R.id.btnSendFile_sends).performClick();
		waitFor(activity::isFinishing);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_send_record).getVisibility());
		assertEquals("100 % ", CommentsLikesTest.text(activity.findViewById(android.R.id.content), R.id.lbl_send_record));

		record.pause().stop().destroy();
		shadowOf(home).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		controller.restart().resume();
		home.getSupportFragmentManager().executePendingTransactions();
		EpisodeFeedFragment page = (EpisodeFeedFragment) contentFragment();
		waitFor(() -> page.IsLoaded() && !page._epMgr.isGettingData());
		View details = page._commentAdapter.getView(0, null, page._listView);
		assertEquals("my recording", CommentsLikesTest.text(details, R.id.title_txt));
		assertEquals("recorded at home", CommentsLikesTest.text(details, R.id.txtDescription_episodeDetails));
	}

	// helpers

	private void startFeed() {
		new SettingsDB(RuntimeEnvironment.getApplication()).saveTutorialStatus(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		startHome();
	}

	/** Taps an item of the side menu. */
	void sideMenu(int itemId) {
		ListView list = (ListView) home.getMenu().getMenu().findViewById(R.id.menu_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((HeaderedActivity.SlideMenuItem) list.getAdapter().getItem(i)).id == itemId) {
				list.performItemClick(null, i, i);
				idleFor(100);
				return;
			}
		}
		throw new AssertionError("no such menu item");
	}
}
