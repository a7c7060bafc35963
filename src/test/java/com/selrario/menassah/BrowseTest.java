/*
 * Robolectric tests drive Home's browsing screens against a server whose address is read from the
 * menassah.api.host system property. They reach the global, user, episode, show and channel pages
 * by tapping rows the content list has laid out, then wait on the texts those rows show or on
 * adapter row counts. Some tests point the property elsewhere so requests fail, and restore it
 * before continuing. Others hold the store() lock so a request stays pending while the screen's
 * in-between state is checked.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.selrario.menassah.customviews.AsyncImageView;
import com.selrario.menassah.customviews.SegmentedButtons;
import raldebex.DataTypes.Episode;
import raldebex.Managers.Classes.MPCFeedManagerBase;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends BrowseTestBase {

	@Test
	public void globalFeedReloadsSwitchesPagesAndRefreshes() throws Exception {
		// Saved so the real address can be put back before Reload, after the first load has been
		// made to fail.
		String host = System.getProperty("menassah.api.host");
		// Set before Home starts, so the very first feed request cannot connect and the
		// no-connection view appears.
		System.setProperty("menassah.api.host", unreachableHost());
		startReturning();
		View noConnection = contentFragment().getView().findViewById(R.id.noConnectionView);
		waitFor(() -> noConnection.getVisibility() == View.VISIBLE);

		System.setProperty("menassah.api.host", host);
		contentFragment().getView().findViewById(R.id.btnReload).performClick();
		// Reload uses the restored address; "recent" is the default sub-type, so the newest
		// episode comes first.
		waitFor(() -> firstShown(R.id.title_txt).equals("أمن الشبكات")); // recent: newest first
		// Once data arrives the no-connection view is hidden again, not left over the list.
		assertEquals(View.INVISIBLE, noConnection.getVisibility());
		// unwrap() gives the adapter without the pull header, so index 0 is the switch cell and
		// index 1 the first episode.
		assertEquals("أمن الشبكات", ((Episode) unwrap(list()).getItem(1)).Title); // the row under the switch

		// The switch's children are tapped by position: 0 featured, 1 popular, 2 recent.
		ViewGroup subTypes = (ViewGroup) ((FeedFragment) contentFragment()).getFeedSubTypeSwitch();
		subTypes.getChildAt(0).performClick(); // featured
		waitFor(() -> firstShown(R.id.title_txt).equals("تسجيل من مستمع: صباح القاهرة"));
		subTypes.getChildAt(1).performClick(); // popular
		// Popular is checked by the first row's play count rather than its title.
		waitFor(() -> firstShown(R.id.play_count_txt).equals("96"));
		subTypes.getChildAt(2).performClick(); // recent
		// Switching back proves the recent list is loaded again, not left showing popular.
		waitFor(() -> firstShown(R.id.title_txt).equals("أمن الشبكات"));

		// rows: the pull header, the switch, then the episodes; the last row asks for the next page
		ListView list = list();
		// Two fixed rows plus a first page of ten episodes.
		assertEquals(2 + 10, list.getAdapter().getCount());
		// Selecting the last row lays it out, and laying it out asks for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		// The recent feed holds eighteen episodes here, so the second page adds eight: 2 + 10
		// becomes 2 + 18.
		waitFor(() -> list.getAdapter().getCount() == 2 + 18);

		list.setSelection(0);
		// Gives the selection time to take effect before the pull.
		idleFor(100);
		pullDown(list);
		// A pull drops the second page and reloads only the first ten, so the count falls back
		// from 20 to 12.
		waitFor(() -> list.getAdapter().getCount() == 2 + 10); // reloaded from the first page
		assertEquals("أمن الشبكات", firstShown(R.id.title_txt));
	}

	/** A next page answered with an error is asked for again on the next scroll, not skipped. */
	@Test
	public void globalFeedPageAnsweredWithAnErrorIsAskedForAgain() throws Exception {
		startOnGlobalFeed();
		// Cast to the base manager to read isExpandingGetData, the flag for a next-page request in
		// flight.
		MPCFeedManagerBase feed = (MPCFeedManagerBase) ((FeedFragment) contentFragment())._feedMngr;
		String host = System.getProperty("menassah.api.host");
		System.setProperty("menassah.api.host", host + "/moved"); // the server answers with an error
		ListView list = list();
		synchronized (store()) { // the server answers only after this block
			list.setSelection(list.getAdapter().getCount() - 1);
			idleFor(100);
			// The request has been sent but, with the lock held, not answered, so the flag must
			// still be set.
			assertTrue(feed.isExpandingGetData());
		}
		// After the lock is released the error answer arrives and the flag clears.
		waitFor(() -> !feed.isExpandingGetData());
		// The failed page added no rows.
		assertEquals(2 + 10, list.getAdapter().getCount());

		System.setProperty("menassah.api.host", host);
		// Scrolling away and back lays the last row out again, which must ask for the same page
		// once more.
		list.setSelection(0);
		idleFor(100);
		list.setSelection(list.getAdapter().getCount() - 1);
		// With the address restored the retried page loads, reaching the same 2 + 18 as a
		// first-time success.
		waitFor(() -> list.getAdapter().getCount() == 2 + 18);
	}

	@Test
	public void myFeedAsksSignInThenSuggestsUntilSomethingIsFollowed() throws Exception {
		startOnGlobalFeed();
		// My feed needs a signed-in user, so its menu item shows the login screen first.
		tapMenuItem(R.id.item_two);
		assertTrue(contentFragment() instanceof LoginFragment);
		login(home, "sara", "sara12345"); // sara follows nothing yet
		waitFor(() -> contentFragment() instanceof UserFeedFragment);
		// Waits for the suggestions to be laid out before counting them.
		waitFor(() -> shown(R.id.txtName_ProgramAdapter).size() > 0);
		// texts() builds every adapter row, not only those on screen, so all five suggestions are
		// counted.
		assertEquals(5, texts(R.id.txtName_ProgramAdapter).size()); // every show is suggested
		row(R.id.txtName_ProgramAdapter, "بودكاست التقنية").findViewById(R.id.btnFollow_ProgramAdapter).performClick();
		// Following removes the show from the suggestions; it does not just change its button.
		waitFor(() -> !shown(R.id.txtName_ProgramAdapter).contains("بودكاست التقنية"));
		assertEquals(4, texts(R.id.txtName_ProgramAdapter).size());

		((ViewGroup) ((UserFeedFragment) contentFragment()).getSuggestSwitch()).getChildAt(0).performClick();
		idleFor(100);
		// Lists compare order too: the channels are expected in this sequence.
		assertEquals(Arrays.asList("قناة التقنية", "قناة الثقافة", "منصة"), texts(R.id.LabelChannelName_channelAdapter));
		row(R.id.LabelChannelName_channelAdapter, "قناة الثقافة").findViewById(R.id.bFollow_ChnlAdapter).performClick();
		waitFor(() -> !shown(R.id.LabelChannelName_channelAdapter).contains("قناة الثقافة"));
		assertEquals(Arrays.asList("قناة التقنية", "منصة"), texts(R.id.LabelChannelName_channelAdapter));
		// Tapping a channel's name, not its follow button, opens the channel page.
		row(R.id.LabelChannelName_channelAdapter, "منصة").findViewById(R.id.LabelChannelName_channelAdapter).performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof ChannelFeedFragment);
		home.onBackPressed(); // back on my feed, the suggestions show again
		// Going back rebuilds my feed, still showing suggestions, because the feed has not been
		// reloaded yet.
		waitFor(() -> shown(R.id.LabelChannelName_channelAdapter).contains("منصة"));

		// The pull reloads my feed, which now has followed sources and so lists episodes.
		pullDown(list()); // now the followed show's and channel's episodes
		waitFor(() -> firstShown(R.id.title_txt).equals("أمن الشبكات"));
		// Sets ignore order and repeated labels, so this only checks which channels the episodes
		// come from.
		assertEquals(new HashSet<String>(Arrays.asList("قناة التقنية", "قناة الثقافة")), new HashSet<String>(texts(R.id.channel_name_txt)));
	}

	@Test
	public void episodePageShowsDetailsAndPagesAndRefreshesComments() throws Exception {
		startOnGlobalFeed();
		ListView feed = list();
		feed.setSelection(feed.getAdapter().getCount() - 1);
		// The episode opened below is on the second page, so the feed is expanded to all eighteen.
		waitFor(() -> feed.getAdapter().getCount() == 2 + 18);
		// Selects the last episode row so it is laid out; row() searches laid-out rows only.
		feed.setSelection(2 + 17);
		idleFor(100);
		row(R.id.title_txt, "الحلقة الأولى: الرحلة").findViewById(R.id.title_txt).performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof EpisodeFeedFragment);
		// Comments arrive after the details, so the test waits for the first comment row.
		waitFor(() -> commentTexts().size() > 0);
		assertEquals(Arrays.asList("وصف الحلقة الأولى: الرحلة"), shown(R.id.txtDescription_episodeDetails));
		assertEquals(Arrays.asList("0"), shown(R.id.txtLikesCount_episodeDetails));
		assertEquals(Arrays.asList("37"), shown(R.id.play_count_txt));
		// The header shows the episode's total comment count, twelve, not the ten loaded so far.
		assertEquals(Arrays.asList("(12)"), shown(R.id.txtCommentsCount_commentsHeader));
		assertEquals("audio", commentTexts().get(0)); // newest first: the audio comment

		// rows: the pull header, details, comments header, then ten comments; the last asks for more
		ListView list = list();
		// Three fixed rows plus the first page of ten comments.
		assertEquals(3 + 10, list.getAdapter().getCount());
		list.setSelection(list.getAdapter().getCount() - 1);
		// The second comment page brings the remaining two of the twelve.
		waitFor(() -> list.getAdapter().getCount() == 3 + 12);
		// Lays out the last comment row so commentTexts() can read it.
		list.setSelection(3 + 11);
		idleFor(100);
		assertTrue(commentTexts().contains("تعليق رقم 1"));

		list.setSelection(0);
		idleFor(100);
		pullDown(list);
		// The pull reloads only the first ten comments.
		waitFor(() -> list.getAdapter().getCount() == 3 + 10);
	}

	/** An episode with no comments whose comments arrive after its page is laid out, as over a real network. */
	@Test
	public void episodePageWithoutCommentsShowsDetailsAndHeader() throws Exception {
		startOnGlobalFeed();
		synchronized (store()) { // the server answers only after this block
			row(R.id.title_txt, "أمن الشبكات").findViewById(R.id.title_txt).performClick();
			// Half a second lets the episode page open and lay out while the answer is still held.
			idleFor(500);
			// the details are on their way: shown as getting data, not as a like loading
			assertTrue(((EpisodeFeedFragment) contentFragment())._epMgr.isGettingData());
		}
		EpisodeFeedFragment page = (EpisodeFeedFragment) contentFragment();
		// Waits until the page is loaded and both managers are idle, so no answer arrives after
		// the checks.
		waitFor(() -> page.IsLoaded() && !page._feedMgr.isUpdatingData() && !page._epMgr.isGettingData());
		// A like state still marked loading would mean the held details were treated as a like
		// request.
		assertFalse(page._epMgr.getLikeIsLoading());
		idleFor(100);
		// With no comments the header still appears, with a zero count.
		assertEquals(Arrays.asList("(0)"), shown(R.id.txtCommentsCount_commentsHeader));
		// Exactly one details row is shown.
		assertEquals(1, shown(R.id.txtDescription_episodeDetails).size());
	}

	/** A refresh that finds no comments any more empties the list. */
	@Test
	public void episodeCommentsRefreshedToNoneAreCleared() throws Exception {
		startOnGlobalFeed();
		// A custom-scheme link opens episode 2's page directly.
		openLink("menassah://episode?id=2");
		waitFor(() -> commentTexts().size() == 1);
		// Uses the same lock as the server, so the comments are not removed while it is reading
		// them.
		synchronized (store()) {
			store().comments.values().removeIf(c -> c.episodeId == 2);
		}
		ListView list = list();
		// Scrolls to the top first, as the other pulls in this class do.
		list.setSelection(0);
		idleFor(100);
		pullDown(list);
		EpisodeFeedFragment page = (EpisodeFeedFragment) contentFragment();
		idleFor(100);
		waitFor(() -> !page._feedMgr.isUpdatingData());
		// Only the pull header, details and comments header remain: the one old comment row was
		// dropped, not kept.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void showPageFromEpisodeShowLabelShowsDetailsAndEpisodesBySubType() throws Exception {
		startOnGlobalFeed();
		// Tapping the row's show label, not its title, opens the show page.
		row(R.id.title_txt, "أمن الشبكات").findViewById(R.id.show_name_txt).performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof ShowFeedFragment);
		waitFor(() -> firstShown(R.id.title_txt).equals("أمن الشبكات"));
		// unwrap() omits the pull header, so index 0 is the show cell, 1 the switch and 2 the
		// first episode.
		assertEquals("أمن الشبكات", ((Episode) unwrap(list()).getItem(2)).Title); // under the show cell and the switch
		assertEquals(Arrays.asList("بودكاست التقنية"), shown(R.id.show_show_name));
		assertEquals(Arrays.asList("نقاش أسبوعي في عالم التقنية"), shown(R.id.show_description_txt));
		assertEquals(Arrays.asList("1"), shown(R.id.show_followers_count));
		assertEquals(Arrays.asList("4"), shown(R.id.show_episodes_count));
		// The button shows the Follow label, read from resources so the check does not depend on
		// locale.
		assertEquals(Arrays.asList(home.getString(R.string.Follow)), shown(R.id.show_follow_btn));

		ViewGroup subTypes = (ViewGroup) ((FeedFragment) contentFragment()).getFeedSubTypeSwitch();
		subTypes.getChildAt(1).performClick(); // popular
		// The show's most popular episode differs from its newest, proving the list changed.
		waitFor(() -> firstShown(R.id.title_txt).equals("الهواتف الذكية وخصوصيتك"));
		subTypes.getChildAt(0).performClick(); // featured: none of this show's
		View noResults = contentFragment().getView().findViewById(R.id.noResultsView);
		// With no featured episodes the no-results view is shown instead of rows.
		waitFor(() -> noResults.getVisibility() == View.VISIBLE);
		// No episode rows are laid out at all, not stale ones from popular.
		assertEquals(0, shown(R.id.title_txt).size());
	}

	@Test
	public void channelPageFromEpisodeChannelLabelShowsDetailsShowsAndEpisodes() throws Exception {
		startOnGlobalFeed();
		// Tapping the row's channel label opens the channel page.
		row(R.id.title_txt, "الحلقة الخامسة: الخاتمة").findViewById(R.id.channel_name_txt).performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof ChannelFeedFragment);
		waitFor(() -> firstShown(R.id.title_txt).equals("الحلقة الخامسة: الخاتمة"));
		// unwrap() omits the pull header: indexes 0 and 1 are the two channel headers, 2 the
		// switch, 3 the first episode.
		assertEquals("الحلقة الخامسة: الخاتمة", ((Episode) unwrap(list()).getItem(3)).Title); // under the two headers and the switch
		assertEquals(Arrays.asList("منصة"), shown(R.id.txtChannelName_ChannelFeedAdapter_header));
		assertEquals(Arrays.asList("القناة الرئيسية لبرامج منصة"), shown(R.id.label_Description_ChannelFeedAdapter_header));
		assertEquals(Arrays.asList("1"), shown(R.id.txt_followerNo_ChannelFeedAdapter_header));
		// The channel header reports two shows.
		assertEquals(Arrays.asList("2"), shown(R.id.txtProgramsNumber_ChannelFeedAdapter_header));

		ViewGroup tabs = (ViewGroup) ((ChannelFeedFragment) contentFragment()).getShowEpisodeSwitchCell();
		// Child 0 switches from the channel's episodes to its shows.
		tabs.getChildAt(0).performClick();
		idleFor(100);
		// A set, since only which shows appear is checked, not their order.
		assertEquals(new HashSet<String>(Arrays.asList("حكايات المساء", "تسجيلات المستمعين")), new HashSet<String>(texts(R.id.txtName_ProgramAdapter)));
	}

	/** A tapped segment is selected by where it stands, after an insert in the middle or the selected last one's removal. */
	@Test
	public void segmentedButtonsSelectTheTappedSegmentAfterInsertAndRemove() throws Exception {
		startReturning();
		SegmentedButtons buttons = new SegmentedButtons(home);
		buttons.addItem("أ");
		buttons.addItem("ج");
		// Inserting at index 1 gives the order أ, ب, ج, so the segment added second now stands
		// third.
		buttons.addItem(1, "ب");
		ViewGroup row = (ViewGroup) buttons.getView();
		// The tapped child at position 2 must report index 2 even though it was added at index 1.
		row.getChildAt(2).performClick();
		assertEquals(2, buttons.getSelectedIndex());
		// Removes the selected last segment, leaving two.
		buttons.removeItem(2);
		// After the removal, tapping the first child must still select index 0.
		row.getChildAt(0).performClick();
		assertEquals(0, buttons.getSelectedIndex());
	}

	/** The pictures kept in memory stay at fifty however many distinct ones are shown. */
	@Test
	public void imageCacheKeepsAtMostFiftyPictures() throws Exception {
		startReturning();
		AsyncImageView image = new AsyncImageView(home);
		// The cache is a private static field, read by reflection; get(null) works because it is
		// static.
		Field cache = AsyncImageView.class.getDeclaredField("cache");
		cache.setAccessible(true);
		for (int i = 0; i < 60; i++) {
			// The query parameter makes sixty distinct addresses for the same picture, so each can
			// be cached separately.
			URI uri = new URI(System.getProperty("menassah.api.host") + "/files/show_1.png?n=" + i);
			image.setImageURL(uri);
			// the feed's own pictures are saved meanwhile and may evict this one, so wait for the task
			waitFor(() -> {
				AsyncTask<?, ?, ?> task = image.getBitmapWorkerTask();
				return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
			});
		}
		// Sixty distinct pictures were shown, yet no more than fifty stay in memory.
		assertTrue(((Map<?, ?>) cache.get(null)).size() <= 50);
	}

	/**
	 * Reads each laid-out comment row: a text comment gives its trimmed text, any other content
	 * gives "audio".
	 */
	private List<String> commentTexts() {
		List<String> texts = new ArrayList<String>();
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without this container, such as the headers, are skipped.
			View content = list.getChildAt(i).findViewById(R.id.linearContent_Comment);
			if (content != null)
				texts.add(((ViewGroup) content).getChildAt(0) instanceof TextView ? ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString().trim() : "audio");
		}
		return texts;
	}
}
