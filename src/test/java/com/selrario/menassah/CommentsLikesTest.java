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
public class CommentsLikesTest extends SocialTestBase {

	@Test
	public void likeEpisodeFromPageAndPlayerAndLikeComment() throws Exception {
		startFeed();
		row(openEpisode(2), 0).findViewById(R.id.btnLike_episodeDetails).performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof LoginFragment);
		home.onBackPressed();
		idleFor(500);

		signIn("ali", "ali12345");
		EpisodeFeedFragment page = openEpisode(2);
		View heart = row(page, 0).findViewById(R.id.btnLike_episodeDetails);
		heart.performClick();
		waitFor(() -> likes(page).equals("1"));
		assertEquals(R.drawable.ic_player_liked, drawableId((ImageView) heart));
		refresh(page);
		assertEquals("1", likes(page));
		assertTrue(page.getmCurrentEpisode().isLiked());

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
		menuItem(0);
		assertEquals(View.VISIBLE, row(page, 2).findViewById(R.id.linear_edit_commentCell).getVisibility());
		assertEquals(View.GONE, row(page, 3).findViewById(R.id.linear_edit_commentCell).getVisibility());
		assertEquals(View.INVISIBLE, row(page, 0).findViewById(R.id.img_remove_episodeCell).getVisibility());
		row(page, 2).findViewById(R.id.img_remove_commentCell).performClick();
		waitFor(() -> text(row(page, 1), R.id.txtCommentsCount_commentsHeader).equals("(11)"));
		refresh(page);
		assertEquals("(11)", text(row(page, 1), R.id.txtCommentsCount_commentsHeader));
		assertEquals(11, page._feedMgr.getComments().get(0).ID);

		EpisodeFeedFragment own = openEpisode(16);
		menuItem(0);
		View remove = row(own, 0).findViewById(R.id.img_remove_episodeCell);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		waitFor(() -> contentFragment() instanceof GlobalFeedFragment);
		((GlobalFeedFragment) contentFragment()).onRefresh();
		ListView list = feedList();
		waitFor(() -> unwrap(list).getCount() == 11 && episodeAt(list, 1) == 18 && episodeAt(list, 2) == 17 && episodeAt(list, 3) == 15);
	}
}
