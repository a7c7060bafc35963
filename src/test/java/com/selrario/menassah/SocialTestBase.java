package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.selrario.menassah.customCells.EpisodeCell;

import Font.Farsi;

/** Steps shared by the comments, likes, recording and sharing tests, driven as a user does. */
public abstract class SocialTestBase extends AppTestBase {

	/** Home on the global feed; the device's player plays any file for a second. */
	void startFeed() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		startReturning();
	}

	static int episodeAt(ListView list, int row) {
		return ((EpisodeCell) unwrap(list).getView(row, null, list).getTag()).getmEpisdeManager().getAudio().ID;
	}

	/** Goes back to the global feed and opens the episode's page, scrolling down as far as needed. */
	EpisodeFeedFragment openEpisode(int id) throws Exception {
		while (!(contentFragment() instanceof GlobalFeedFragment)) {
			home.onBackPressed();
			idleFor(100);
		}
		ListView list = list();
		int row = 0;
		do {
			final int next = ++row;
			waitFor(() -> unwrap(list) != null && unwrap(list).getCount() > next);
		} while (episodeAt(list, row) != id);
		((EpisodeCell) unwrap(list).getView(row, null, list).getTag()).getTxtTitle().performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		EpisodeFeedFragment page = (EpisodeFeedFragment) contentFragment();
		waitFor(() -> page.IsLoaded() && !page._epMgr.isGettingData() && unwrap(page._listView).getCount() > 1);
		return page;
	}

	/** A row of the episode page: 0 details, 1 comments header, then comments. */
	static View row(EpisodeFeedFragment page, int position) {
		return page._commentAdapter.getView(position, null, page._listView);
	}

	/** The content of a comment row: its text, or its player. */
	static View comment(View row) {
		return ((ViewGroup) row.findViewById(R.id.linearContent_Comment)).getChildAt(0);
	}

	/** Pulls the episode page to refresh: the server's episode and comments again. */
	void refresh(EpisodeFeedFragment page) throws Exception {
		Object before = page.getmCurrentEpisode();
		page.onRefresh();
		waitFor(() -> page.getmCurrentEpisode() != before && !page._feedMgr.isUpdatingData());
	}

	ActivityController<? extends Activity> started;
	Intent startedIntent;

	/** The screen Home started for a result, started as the device does while Home waits. */
	<T extends Activity> T startedForResult(Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		startedIntent = next.intent;
		controller.pause();
		ActivityController<T> screen = Robolectric.buildActivity(type, startedIntent).setup();
		started = screen;
		controller.stop();
		return screen.get();
	}

	/** Waits for that screen to finish and hands its result back to Home. */
	void returnResult() throws Exception {
		Activity screen = started.get();
		waitFor(screen::isFinishing);
		started.pause().stop().destroy();
		shadowOf(home).receiveResult(startedIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.restart().resume();
		home.getSupportFragmentManager().executePendingTransactions();
		idleFor(100);
	}

	/** Taps "add comment" on the episode page; the comment screen starts for result 15. */
	CommentActivity startComment(EpisodeFeedFragment page) {
		row(page, 1).findViewById(R.id.btnAddComment_commentsHeader).performClick();
		return startedForResult(CommentActivity.class, 15);
	}

	/** Comments on the episode with a clip recorded on the comment screen's audio tab. */
	void recordComment(EpisodeFeedFragment page) throws Exception {
		CommentActivity audio = startComment(page);
		((ViewGroup) audio._segSwitch.getView()).getChildAt(0).performClick();
		audio.getSupportFragmentManager().executePendingTransactions();
		View button = audio.findViewById(R.id.btnStartStopRecord_recordNew);
		button.performClick();
		idleFor(2000);
		button.performClick();
		writeRecording((RecordFragment) audio.getSupportFragmentManager().findFragmentByTag("commentfragment"));
		audio.findViewById(R.id.btnSendFile_recordNew).performClick();
		returnResult();
	}

	/** As the device's recorder, writes the recorded sound at the recorder's path. */
	static void writeRecording(RecordFragment recorder) throws Exception {
		Files.copy(Paths.get("stubs/server/seed/tone_1s.wav"), Paths.get(recorder.mRecorder.path), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Picks Facebook or Twitter in the share dialog. */
	static void share(String to) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int i = 0;
		while (!dialog.getListView().getAdapter().getItem(i).equals(to))
			i++;
		shadowOf(dialog).clickOnItem(i);
	}

	/** A string as the app shows it in its Arabic views. */
	String shown(int resId) {
		TextView v = new TextView(home);
		v.setText(home.getString(resId));
		Farsi.convertViewtoArabic(v);
		return v.getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The resource an icon was drawn from: an image view's image, else the view's background. */
	static int iconId(View v) {
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}
}
