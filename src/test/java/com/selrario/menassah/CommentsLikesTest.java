package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.selrario.menassah.customCells.CommentCell;
import com.selrario.menassah.customCells.EpisodeCell;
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

	// helpers

	private void startFeed() {
		System.err.println("T start " + System.currentTimeMillis());
		new SettingsDB(RuntimeEnvironment.getApplication()).saveTutorialStatus(true);
		for (String f : new String[] {"silence_1s.wav", "tone_1s.wav", "tone_2s.wav"})
			media(f, 1000);
		startHome();
	}

	/** Lets the device's player play a file of the server. */
	void media(String file, int ms) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + server.getPort() + "/files/" + file),
				new ShadowMediaPlayer.MediaInfo(ms, 0));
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

	/** Opens the episode's page from the global feed, scrolling down as far as needed. */
	EpisodeFeedFragment openEpisode(int id) throws Exception {
		GlobalFeedFragment feed = null;
		if (!(contentFragment() instanceof GlobalFeedFragment)) {
			home.getSupportFragmentManager().popBackStackImmediate(null, 1);
			idleFor(100);
		}
		feed = (GlobalFeedFragment) contentFragment();
		ListView list = (ListView) feed.getView().findViewById(R.id.chnl_list);
		waitFor(() -> unwrap(list) != null && unwrap(list).getCount() > 1);
		for (int i = 1;; i++) {
			final int seen = i;
			waitFor(() -> unwrap(list).getCount() > seen);
			EpisodeCell cell = (EpisodeCell) unwrap(list).getView(i, null, list).getTag();
			if (cell.getmEpisdeManager().getAudio().ID == id) {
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
