/*
 * Robolectric tests for liking episodes and comments, posting text and recorded comments, playing
 * audio comments and deleting in edit mode. Each test signs in through SocialTestBase, opens an
 * episode page and reaches its rows by index: 0 is the details row, 1 the comments header and 2
 * onward the comments, newest first. After an action a test often calls refresh() and checks
 * again, so the state read back from the server is what passes, not just what the screen set
 * locally.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.selrario.menassah.player.MPCPlayer;
import recordTest.AudioRecorder;
import com.selrario.menassah.player.MPCPlayer.PlayerState;

/** Likes, comments, audio comments and deleting (jobs 17, 23-26). */
@RunWith(RobolectricTestRunner.class)
public class CommentsLikesTest extends SocialTestBase {

	@Test
	public void likeEpisodeFromPlayerAndPageAndLikeComment() throws Exception {
		// Starts signed out, so liking must first ask for a sign-in.
		startFeed();
		EpisodeFeedFragment page = openEpisode(2);
		row(page, 0).findViewById(R.id.btnLike_episodeDetails).performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof LoginFragment);
		home.onBackPressed();
		// Back leaves the login screen and returns to the episode page.
		idleFor(100);

		// The player's heart asks to sign in too, and likes once signed in.
		row(page, 0).findViewById(R.id.listen_btn).performClick();
		ImageView playerHeart = (ImageView) home.findViewById(R.id.btnLike_mediaplayer);
		playerHeart.performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof LoginFragment);
		login(home, "ali", "ali12345");
		// After sign-in the like the user asked for is carried out, seen as the heart turning
		// liked.
		waitFor(() -> iconId(playerHeart) == R.drawable.ic_player_liked);

		// The page, loaded again from the server, shows the like; unlike it there.
		EpisodeFeedFragment again = openEpisode(2);
		ImageView heart = (ImageView) row(again, 0).findViewById(R.id.btnLike_episodeDetails);
		// The page opened again shows the like made from the player, so the player's like reached
		// the server.
		assertEquals(R.drawable.ic_player_liked, iconId(heart));
		assertEquals("1", likes(again));
		heart.performClick();
		waitFor(() -> likes(again).equals("0"));
		assertEquals(R.drawable.ic_player_like, iconId(heart));
		refresh(again);
		// After a refresh the count is still zero, so the unlike was stored, not just drawn.
		assertEquals("0", likes(again));

		// A comment's heart.
		View comment = row(again, 2);
		comment.findViewById(R.id.btnLike_Comment).performClick();
		waitFor(() -> text(comment, R.id.txtLikedNumber_Comment).equals("1"));
		assertEquals(R.drawable.ic_player_liked, iconId(comment.findViewById(R.id.btnLike_Comment)));
		refresh(again);
		// Rows are fetched again after the refresh because the list may rebuild them.
		assertEquals("1", text(row(again, 2), R.id.txtLikedNumber_Comment));
		assertEquals(R.drawable.ic_player_liked, iconId(row(again, 2).findViewById(R.id.btnLike_Comment)));
	}

	@Test
	public void commentByTextAndByRecordedClip() throws Exception {
		startFeed();
		signIn("sara", "sara12345");
		EpisodeFeedFragment page = openEpisode(2);
		// Opens the comment screen for this page; started is the controller of that activity.
		startComment(page);
		started.recreate(); // the system makes the screen again, as on rotation
		// After recreate() the controller holds a new activity instance, which must still send the
		// comment.
		CommentActivity text = (CommentActivity) started.get();
		((EditText) text.findViewById(R.id.ed_comment_text)).setText("nice episode");
		text.findViewById(R.id.btn_comment_sendtext).performClick();
		// Delivers the comment screen's result back to Home, which reloads the comments.
		returnResult();
		waitFor(() -> comment(row(page, 2)) instanceof TextView
				&& ((TextView) comment(row(page, 2))).getText().toString().equals("nice episode"));
		// Episode 2 had one comment, so the new one makes two.
		assertEquals("(2)", text(row(page, 1), R.id.txtCommentsCount_commentsHeader));

		recordComment(page);
		// An audio comment is recognised by its play button.
		waitFor(() -> comment(row(page, 2)).findViewById(R.id.btnPlay_singlePlayer) != null);
		assertEquals("(3)", text(row(page, 1), R.id.txtCommentsCount_commentsHeader));
	}

	@Test
	public void audioCommentPausesEpisodeAndOtherComment() throws Exception {
		// Row 2 is ali's new recorded comment and row 3 the seeded one beneath it.
		EpisodeFeedFragment page = pageWithOwnRecordedComment();

		row(page, 0).findViewById(R.id.listen_btn).performClick();
		// The episode must be playing first, so that pausing it can be seen.
		waitFor(() -> MPCPlayer.getEpisodesPlayer().getState() == PlayerState.Playing);
		View seeded = comment(row(page, 3)).findViewById(R.id.btnPlay_singlePlayer);
		View mine = comment(row(page, 2)).findViewById(R.id.btnPlay_singlePlayer);
		seeded.performClick();
		waitFor(() -> iconId(seeded) == R.drawable.ic_player_pause);
		// Playing a comment's clip pauses the episode player.
		assertEquals(PlayerState.Pause, MPCPlayer.getEpisodesPlayer().getState());
		mine.performClick();
		waitFor(() -> iconId(mine) == R.drawable.ic_player_pause);
		// Starting another clip returns the first comment's button to play.
		assertEquals(R.drawable.ic_player_play, iconId(seeded));
	}

	@Test
	public void deleteOwnCommentAndOwnEpisodeInEditMode() throws Exception {
		startFeed();
		signIn("sara", "sara12345");
		EpisodeFeedFragment page = openEpisode(1);
		// Entry 0 of the menu switches the page to edit mode.
		menu(0);
		// Row 2 is sara's own comment and offers editing; row 3 is not hers and hides it.
		assertEquals(View.VISIBLE, row(page, 2).findViewById(R.id.linear_edit_commentCell).getVisibility());
		assertEquals(View.GONE, row(page, 3).findViewById(R.id.linear_edit_commentCell).getVisibility());
		// The episode is not sara's, so its remove icon is hidden, though it keeps its space.
		assertEquals(View.INVISIBLE, row(page, 0).findViewById(R.id.img_remove_episodeCell).getVisibility());
		row(page, 2).findViewById(R.id.img_remove_commentCell).performClick();
		// Deleting lowers the header count from twelve to eleven.
		waitFor(() -> text(row(page, 1), R.id.txtCommentsCount_commentsHeader).equals("(11)"));
		refresh(page);
		assertEquals("(11)", text(row(page, 1), R.id.txtCommentsCount_commentsHeader));
		// The newest comment the manager holds after the refresh has ID 11.
		assertEquals(11, page._feedMgr.getComments().get(0).ID);

		// Episode 16 is sara's own, so its remove icon is shown in edit mode.
		EpisodeFeedFragment own = openEpisode(16);
		menu(0);
		View remove = row(own, 0).findViewById(R.id.img_remove_episodeCell);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		// Deleting the episode leaves its page and returns to the global feed.
		waitFor(() -> contentFragment() instanceof GlobalFeedFragment);
		((GlobalFeedFragment) contentFragment()).onRefresh();
		ListView list = list();
		// Eleven unwrapped items are the switch plus ten episodes; episodes 17 and 15 now stand
		// next to each other, with 16 gone.
		waitFor(() -> unwrap(list).getCount() == 11 && episodeAt(list, 2) == 17 && episodeAt(list, 3) == 15);
	}

	/** In edit mode, a row the list reuses for another user's comment no longer offers remove. */
	@Test
	public void editModeOffersRemoveOnlyOnOwnCommentsInReusedRows() throws Exception {
		startFeed();
		signIn("sara", "sara12345");
		EpisodeFeedFragment page = openEpisode(1);
		menu(0);
		row(page, 2).findViewById(R.id.img_remove_commentCell).performClick(); // sara's newest
		// The first page of ten less the removed comment.
		waitFor(() -> page._feedMgr.getComments().size() == 9);
		idleFor(100);
		View reused = page._listView.getChildAt(3); // the first comment's row, now ali's comment
		// The reused row now shows ali's comment, which sara cannot edit.
		assertEquals("ali", text(reused, R.id.txtUserName_Comment));
		assertEquals(View.GONE, reused.findViewById(R.id.linear_edit_commentCell).getVisibility());
		page._feedMgr.getComments().get(1).user = null; // a comment that came without its author
		// A comment without an author is treated as not the user's own.
		assertEquals(View.GONE, row(page, 3).findViewById(R.id.linear_edit_commentCell).getVisibility());
	}

	/** Leaving the comment screen while recording stops the recording and its time limit. */
	@Test
	public void leavingWhileRecordingStopsTheRecorder() throws Exception {
		startFeed();
		signIn("ali", "ali12345");
		CommentActivity audio = startComment(openEpisode(2));
		((ViewGroup) audio._segSwitch.getView()).getChildAt(0).performClick();
		// Runs the pending fragment change so the record button exists before it is clicked.
		audio.getSupportFragmentManager().executePendingTransactions();
		audio.findViewById(R.id.btnStartStopRecord_recordNew).performClick();
		// The recorder is read from the fragment added under the "commentfragment" tag.
		AudioRecorder recorder = ((RecordFragment) audio.getSupportFragmentManager().findFragmentByTag("commentfragment")).mRecorder;
		// Takes the comment screen through pause, stop and destroy, as leaving it does.
		started.pause().stop().destroy();
		assertEquals(AudioRecorder.AudioRecorderStates.Stop, recorder.mRecodingState);
		// Nothing may fail when the limit's time passes after the screen is gone.
		idleFor(300000); // the five minutes of the limit pass
	}

	/** A comment paused while it still loads offers its play button again. */
	@Test
	public void audioCommentPausedWhileLoadingCanBePlayedAgain() throws Exception {
		EpisodeFeedFragment page = pageWithOwnRecordedComment();
		// Every clip now has a 1000 ms duration and takes 5000 ms to prepare, so a started clip
		// stays loading.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 5000));
		View seeded = comment(row(page, 3));
		View mine = comment(row(page, 2));
		seeded.findViewById(R.id.btnPlay_singlePlayer).performClick(); // still loading
		// While a clip loads its play button is hidden.
		assertEquals(View.INVISIBLE, seeded.findViewById(R.id.btnPlay_singlePlayer).getVisibility());
		mine.findViewById(R.id.btnPlay_singlePlayer).performClick(); // pauses the loading one
		// Pausing the loading clip shows its play button again instead of leaving it hidden.
		assertEquals(View.VISIBLE, seeded.findViewById(R.id.btnPlay_singlePlayer).getVisibility());
	}

	/** Episode 1's page after ali comments on it with a recorded clip: his clip, then the seeded one. */
	private EpisodeFeedFragment pageWithOwnRecordedComment() throws Exception {
		// Signs in as ali before opening episode 1.
		startFeed();
		signIn("ali", "ali12345");
		EpisodeFeedFragment page = openEpisode(1);
		recordComment(page);
		// Episode 1 had twelve comments, so the recorded one makes thirteen.
		waitFor(() -> text(row(page, 1), R.id.txtCommentsCount_commentsHeader).equals("(13)"));
		return page;
	}

	/**
	 * The like count shown in the details row.
	 */
	String likes(EpisodeFeedFragment page) {
		return text(row(page, 0), R.id.txtLikesCount_episodeDetails);
	}
}
