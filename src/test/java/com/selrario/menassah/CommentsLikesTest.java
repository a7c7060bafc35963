package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;

/** Likes, comments, audio comments and deleting (jobs 17, 23-26). */
@RunWith(RobolectricTestRunner.class)
public class CommentsLikesTest extends AppTestBase {

	@Test
	public void likeEpisodeFromPageAndPlayerAndLikeComment() throws Exception {
		startFeed();
		row(openEpisode(2), 0).findViewById(R.id.btnLike_episodeDetails).performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof LoginFragment);
		home.onBackPressed();
		idleFor(500);

		System.err.println("T signin " + System.currentTimeMillis());
		signIn("ali", "ali12345");
		EpisodeFeedFragment page = openEpisode(2);
		View heart = row(page, 0).findViewById(R.id.btnLike_episodeDetails);
		heart.performClick();
		waitFor(() -> likes(page).equals("1"));
		assertEquals(R.drawable.ic_player_liked, drawableId((ImageView) heart));
		refresh(page);
		assertEquals("1", likes(page));
		assertTrue(page.getmCurrentEpisode().isLiked());

		System.err.println("T player " + System.currentTimeMillis());
		// The player's heart: listen to the episode, then unlike it there.
		row(page, 0).findViewById(R.id.listen_btn).performClick();
		ImageView playerHeart = (ImageView) home.findViewById(R.id.btnLike_mediaplayer);
		waitFor(() -> drawableId(playerHeart) == R.drawable.ic_player_liked);
		playerHeart.performClick();
		waitFor(() -> drawableId(playerHeart) == R.drawable.ic_player_like);
		refresh(page);
		assertFalse(page.getmCurrentEpisode().isLiked());
		assertEquals("0", likes(page));

		// A comment's heart.
		View comment = row(page, 2);
		Button commentHeart = (Button) comment.findViewById(R.id.btnLike_Comment);
		commentHeart.performClick();
		waitFor(() -> text(comment, R.id.txtLikedNumber_Comment).equals("1"));
		refresh(page);
		assertEquals("1", text(row(page, 2), R.id.txtLikedNumber_Comment));
	}

	@Test
	public void commentByTextAndByRecordedClip() throws Exception {
		startFeed();
		signIn("sara", "sara12345");
		EpisodeFeedFragment page = openEpisode(2);
		CommentActivity text = startComment(page);
		((EditText) text.findViewById(R.id.ed_comment_text)).setText("nice episode");
		text.findViewById(R.id.btn_comment_sendtext).performClick();
		returnResult(text);
		waitFor(() -> comment(row(page, 2)) instanceof TextView);
		assertEquals("nice episode", ((TextView) comment(row(page, 2))).getText().toString());
		assertEquals("(2)", text(row(page, 1), R.id.txtCommentsCount_commentsHeader));

		CommentActivity audio = startComment(page);
		((ViewGroup) audio._segSwitch.getView()).getChildAt(0).performClick();
		audio.getSupportFragmentManager().executePendingTransactions();
		RecordFragment recorder = (RecordFragment) audio.getSupportFragmentManager().findFragmentByTag("commentfragment");
		record(audio, recorder);
		audio.findViewById(R.id.btnSendFile_recordNew).performClick();
		returnResult(audio);
		waitFor(() -> comment(row(page, 2)).findViewById(R.id.btnPlay_singlePlayer) != null);
		assertEquals("(3)", text(row(page, 1), R.id.txtCommentsCount_commentsHeader));
	}

	@Test
	public void audioCommentPausesEpisodeAndOtherComment() throws Exception {
		startFeed();
		signIn("ali", "ali12345");
		EpisodeFeedFragment page = openEpisode(1);
		CommentActivity audio = startComment(page);
		((ViewGroup) audio._segSwitch.getView()).getChildAt(0).performClick();
		audio.getSupportFragmentManager().executePendingTransactions();
		record(audio, (RecordFragment) audio.getSupportFragmentManager().findFragmentByTag("commentfragment"));
		audio.findViewById(R.id.btnSendFile_recordNew).performClick();
		returnResult(audio);
		waitFor(() -> comment(row(page, 2)).findViewById(R.id.btnPlay_singlePlayer) != null);

		row(page, 0).findViewById(R.id.listen_btn).performClick();
		waitFor(() -> MPCPlayer.getEpisodesPlayer().getState() == PlayerState.Playing);
		View seeded = comment(row(page, 3)).findViewById(R.id.btnPlay_singlePlayer);
		View mine = comment(row(page, 2)).findViewById(R.id.btnPlay_singlePlayer);
		seeded.performClick();
		waitFor(() -> backgroundId(seeded) == R.drawable.ic_player_pause);
		assertEquals(PlayerState.Pause, MPCPlayer.getEpisodesPlayer().getState());
		mine.performClick();
		waitFor(() -> backgroundId(mine) == R.drawable.ic_player_pause);
		assertEquals(R.drawable.ic_player_play, backgroundId(seeded));
	}

	@Test
	public void deleteOwnCommentAndOwnEpisodeInEditMode() throws Exception {
		startFeed();
		signIn("sara", "sara12345");
		EpisodeFeedFragment page = openEpisode(1);
		edit();
		assertEquals(View.VISIBLE, row(page, 2).findViewById(R.id.linear_edit_commentCell).getVisibility());
		assertEquals(View.GONE, row(page, 3).findViewById(R.id.linear_edit_commentCell).getVisibility());
		assertEquals(View.INVISIBLE, row(page, 0).findViewById(R.id.img_remove_episodeCell).getVisibility());
		row(page, 2).findViewById(R.id.img_remove_commentCell).performClick();
		waitFor(() -> text(row(page, 1), R.id.txtCommentsCount_commentsHeader).equals("(11)"));
		refresh(page);
		assertEquals("(11)", text(row(page, 1), R.id.txtCommentsCount_commentsHeader));
		assertEquals(11, page._feedMgr.getComments().get(0).ID);

		EpisodeFeedFragment own = openEpisode(16);
		edit();
		View remove = row(own, 0).findViewById(R.id.img_remove_episodeCell);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		waitFor(() -> contentFragment() instanceof GlobalFeedFragment);
		((GlobalFeedFragment) contentFragment()).onRefresh();
		ListView list = feedList();
		waitFor(() -> unwrap(list).getCount() == 11 && episodeAt(list, 1) == 18 && episodeAt(list, 2) == 17 && episodeAt(list, 3) == 15);
	}

	// helpers

	/** The menu key on the episode page, then Edit (or Done) in its menu. */
	void edit() {
		home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, new RoboMenu(home));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idleFor(100);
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

	private void startFeed() {
		System.err.println("T start " + System.currentTimeMillis());
		new SettingsDB(RuntimeEnvironment.getApplication()).saveTutorialStatus(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		startHome();
		System.err.println("T started " + System.currentTimeMillis());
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
		System.err.println("T listed " + System.currentTimeMillis());
		for (int i = 1;; i++) {
			final int seen = i;
			waitFor(() -> unwrap(list).getCount() > seen);
			if (episodeAt(list, i) == id) {
				EpisodeCell cell = (EpisodeCell) unwrap(list).getView(i, null, list).getTag();
				System.err.println("T click " + System.currentTimeMillis());
				cell.getTxtTitle().performClick();
				home.getSupportFragmentManager().executePendingTransactions();
				System.err.println("T clicked " + contentFragment() + " " + contentFragment().getView());
				break;
			}
		}
		idleFor(100);
		EpisodeFeedFragment page = (EpisodeFeedFragment) contentFragment();
		waitFor(() -> page.IsLoaded() && !page._epMgr.isGettingData() && unwrap(page._listView).getCount() > 1);
		return page;
	}
}
