package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.selrario.menassah.customCells.CommentCell;
import com.selrario.menassah.customCells.EpisodeCell;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlayer.PlayerState;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import DB.SettingsDB;
import Font.Farsi2;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;

/** Steps shared by the comments, likes, recording and sharing tests, driven as a user does. */
public abstract class SocialTestBase extends AppTestBase {

	/** The menu key, then an item of the screen's menu dialog (on the episode page, 0 is Edit). */
	void menuItem(int index) {
		home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, new RoboMenu(home));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idleFor(100);
	}

	/** Picks Facebook or Twitter in the share dialog. */
	static void share(String to) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			if (dialog.getListView().getAdapter().getItem(i).equals(to)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no " + to);
	}

	/** The text of the latest message dialog. */
	static String message() {
		return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.text_alertLayout);
	}

	/** A string as the app shows it in its Arabic views. */
	String shown(int resId) {
		TextView v = new TextView(home);
		v.setText(home.getString(resId));
		Farsi2.convertViewtoArabic(v);
		return v.getText().toString();
	}

	static int backgroundId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	ActivityController<CommentActivity> commentController;
	Intent commentIntent;

	/** Taps "add comment" on the episode page; the comment screen starts for result 15. */
	CommentActivity startComment(EpisodeFeedFragment page) {
		row(page, 1).findViewById(R.id.btnAddComment_commentsHeader).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(15, started.requestCode);
		commentIntent = started.intent;
		controller.pause();
		commentController = Robolectric.buildActivity(CommentActivity.class, commentIntent).setup();
		controller.stop();
		return commentController.get();
	}

	/** Waits for the comment screen to finish and hands its result back to Home. */
	void returnResult(CommentActivity activity) throws Exception {
		waitFor(activity::isFinishing);
		commentController.pause().stop().destroy();
		shadowOf(home).receiveResult(commentIntent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		controller.restart().resume();
		idleFor(100);
	}

	/** Records a clip: start, a moment, stop; the device's recorder leaves the recorded bytes at its path. */
	static void record(Activity activity, RecordFragment recorder) throws Exception {
		Button button = (Button) activity.findViewById(R.id.btnStartStopRecord_recordNew);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		button.performClick();
		writeRecording(recorder);
	}

	/** The device's recorder writes the recorded sound at the recorder's path. */
	static void writeRecording(RecordFragment recorder) throws Exception {
		Files.copy(Paths.get("stubs/server/seed/tone_1s.wav"), Paths.get(recorder.mRecorder.path), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The content of a comment row: its text, or its player. */
	static View comment(View row) {
		return ((ViewGroup) row.findViewById(R.id.linearContent_Comment)).getChildAt(0);
	}

	void startFeed() {
		new SettingsDB(RuntimeEnvironment.getApplication()).saveTutorialStatus(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		startHome();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int drawableId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	String likes(EpisodeFeedFragment page) {
		return text(row(page, 0), R.id.txtLikesCount_episodeDetails);
	}

	void signIn(String name, String password) throws Exception {
		if (UserManager.defaultManager == null)
			UserManager.defaultManager = new UserManager(new ConnectionsManager());
		UserManager.defaultManager.SignIn(name, password);
		waitFor(() -> UserManager.defaultManager.getStatus() == SecretValueStatus.Done);
	}

	static ListAdapter unwrap(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Pulls the episode page to refresh: the server's episode and comments again. */
	void refresh(EpisodeFeedFragment page) throws Exception {
		Object before = page.getmCurrentEpisode();
		page.onRefresh();
		waitFor(() -> page.getmCurrentEpisode() != before && !page._feedMgr.isUpdatingData());
	}

	/** A row of the episode page: 0 details, 1 comments header, then comments. */
	View row(EpisodeFeedFragment page, int position) {
		return page._commentAdapter.getView(position, null, page._listView);
	}

	static int episodeAt(ListView list, int row) {
		return ((EpisodeCell) unwrap(list).getView(row, null, list).getTag()).getmEpisdeManager().getAudio().ID;
	}

	ListView feedList() {
		return (ListView) contentFragment().getView().findViewById(R.id.chnl_list);
	}

	/** Opens the episode's page from the global feed, scrolling down as far as needed. */
	EpisodeFeedFragment openEpisode(int id) throws Exception {
		while (!(contentFragment() instanceof GlobalFeedFragment)) {
			home.onBackPressed();
			idleFor(100);
		}
		ListView list = feedList();
		waitFor(() -> unwrap(list) != null && unwrap(list).getCount() > 1);
		for (int i = 1;; i++) {
			final int seen = i;
			waitFor(() -> unwrap(list).getCount() > seen);
			if (episodeAt(list, i) == id) {
				EpisodeCell cell = (EpisodeCell) unwrap(list).getView(i, null, list).getTag();
				cell.getTxtTitle().performClick();
				home.getSupportFragmentManager().executePendingTransactions();
				break;
			}
		}
		idleFor(100);
		EpisodeFeedFragment page = (EpisodeFeedFragment) contentFragment();
		waitFor(() -> page.IsLoaded() && !page._epMgr.isGettingData() && unwrap(page._listView).getCount() > 1);
		return page;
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
