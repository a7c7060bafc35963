/*
 * Exercises search and following, mostly through the UI and once through the search manager
 * directly. The first test types queries into the side menu's search box and reads each result
 * tab. The second follows and unfollows a show and a channel, signing in on the way, then checks
 * the user feed. The third attaches a call recorder to a SearchFeedManager, checks the positions
 * it reports, then empties the store and refreshes. searchFromSideMenu and positions belong to
 * this file; the other helpers come from BrowseTestBase.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.selrario.menassah.sdkExtensions.ConnectionsManager;
import raldebex.Managers.Classes.SearchFeedManager;
import raldebex.Managers.Interfaces.ISearchFeedManagerListener;

@RunWith(RobolectricTestRunner.class)
public class SearchFollowTest extends BrowseTestBase {

	@Test
	public void searchFromSideMenuFillsTabsAndANewSearchReplacesThem() throws Exception {
		startOnGlobalFeed();
		searchFromSideMenu("منصة");
		assertTrue(contentFragment() instanceof SearchFragment);
		// Results open on the episodes tab. The tabs are the segmented switch's child views: child
		// 0 lists channels and child 1 lists programs, as the checks below read them.
		waitFor(() -> firstShown(R.id.title_txt).equals("أمن الشبكات")); // the episodes tab first
		ViewGroup tabs = (ViewGroup) ((SearchFragment) contentFragment())._switch.getView();
		tabs.getChildAt(0).performClick();
		waitFor(() -> shown(R.id.LabelChannelName_channelAdapter).equals(Arrays.asList("منصة")));
		// the channel's follower and show counts as the reply gives them (ali follows it)
		assertEquals(Arrays.asList("1"), shown(R.id.txtFollowerNumber));
		assertEquals(Arrays.asList("2"), shown(R.id.txtNumberInChannel_channelAdapter));

		// A second search reuses the same fragment and tabs, and its results replace the first
		// ones, so exactly one channel is listed.
		searchFromSideMenu("التاريخ");
		waitFor(() -> shown(R.id.LabelChannelName_channelAdapter).equals(Arrays.asList("قناة الثقافة")));
		tabs.getChildAt(1).performClick();
		waitFor(() -> shown(R.id.txtName_ProgramAdapter).equals(Arrays.asList("نافذة على التاريخ")));
		tabs.getChildAt(2).performClick();
		idleFor(100);
		// The third tab shows no episode titles for this query.
		assertEquals(0, shown(R.id.title_txt).size());
	}

	@Test
	public void followAndUnfollowAShowAndAChannel() throws Exception {
		startOnGlobalFeed();
		// Tapping a row's show name opens that show's page; its follow button appears once the
		// page has loaded.
		row(R.id.title_txt, "الحلقة الخامسة: الخاتمة").findViewById(R.id.show_name_txt).performClick();
		waitFor(() -> shown(R.id.show_follow_btn).size() > 0);
		list().findViewById(R.id.show_follow_btn).performClick();
		idleFor(100);
		assertTrue(contentFragment() instanceof LoginFragment); // signed out: sign in first
		login(home, "sara", "sara12345");
		// After login Home returns to the show page, which has to load again before its button is
		// used.
		waitFor(() -> contentFragment() instanceof ShowFeedFragment);
		waitFor(() -> shown(R.id.show_follow_btn).size() > 0);

		list().findViewById(R.id.show_follow_btn).performClick();
		waitFor(() -> shown(R.id.show_follow_btn).equals(Arrays.asList(home.getString(R.string.Unfollow))));
		// The follower count is read after a pull-to-refresh, so it reflects what the server
		// stored rather than the button's local state.
		pullDown(list());
		waitFor(() -> shown(R.id.show_followers_count).equals(Arrays.asList("2"))); // ali and sara
		list().findViewById(R.id.show_follow_btn).performClick();
		waitFor(() -> shown(R.id.show_follow_btn).equals(Arrays.asList(home.getString(R.string.Follow))));

		home.onBackPressed();
		waitFor(() -> contentFragment() instanceof GlobalFeedFragment && shown(R.id.title_txt).size() > 0);
		// Tapping a row's channel name opens the channel page; the follow button sits in its
		// header.
		row(R.id.title_txt, "أمن الشبكات").findViewById(R.id.channel_name_txt).performClick();
		waitFor(() -> shown(R.id.btn_ChannelFollow_ChannelFeedAdapter_header).size() > 0);
		list().findViewById(R.id.btn_ChannelFollow_ChannelFeedAdapter_header).performClick();
		waitFor(() -> shown(R.id.btn_ChannelFollow_ChannelFeedAdapter_header).equals(Arrays.asList(home.getString(R.string.Unfollow))));

		// the server kept both: my feed holds the channel's episodes and none of the unfollowed show's
		tapMenuItem(R.id.item_two);
		waitFor(() -> firstShown(R.id.title_txt).equals("أمن الشبكات"));
		// Comparing sets ignores how many rows there are; every row of the user feed must name
		// that one channel.
		assertEquals(new HashSet<String>(Arrays.asList("قناة التقنية")), new HashSet<String>(texts(R.id.channel_name_txt)));
	}

	/** A search reports its results at their own positions, and a refresh that finds none clears them. */
	@Test
	public void searchReportsResultPositionsAndARefreshWithNoResultsClearsThem() throws Exception {
		startReturning();
		List<String> calls = new ArrayList<String>();
		SearchFeedManager search = new SearchFeedManager(new ConnectionsManager());
		// recorder logs each listener call as a string into calls, in the "name[argument]" form
		// that the checks below match.
		search.feedListener = recorder(ISearchFeedManagerListener.class, calls);
		search.setQuery("ال");
		search.getData();
		// getData works asynchronously: the manager reports that it is fetching straight after the
		// call.
		assertTrue(search.isGettingData());
		waitFor(() -> !search.isGettingData());
		// Each callback must name every position from 0 to size-1. For three episodes the expected
		// entry is "feedItemsInsertedAtIndexes[[0, 1, 2]]".
		assertTrue(calls.contains("feedItemsInsertedAtIndexes[" + positions(search.getEpisodes().size()) + "]"));
		assertTrue(calls.contains("feedShowsInseretedAtIndexes[" + positions(search.getShows().size()) + "]"));
		assertTrue(calls.contains("feedChannelsInseretedAtIndexes[" + positions(search.getChannels().size()) + "]"));

		// Clearing under the store's lock keeps other code that synchronizes on it from seeing a
		// partly cleared store.
		synchronized (store()) {
			store().episodes.clear();
			store().shows.clear();
			store().channels.clear();
		}
		// updateData fetches again; with an empty store all three result lists must end empty, so
		// their total is 0.
		search.updateData();
		waitFor(() -> !search.isUpdatingData());
		assertEquals(0, search.getEpisodes().size() + search.getShows().size() + search.getChannels().size());
	}

	/** 0 to n-1, as a list prints them. */
	private static String positions(int n) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < n; i++)
			list.add(i);
		// Requiring n > 0 fails the test when a kind of result is missing, so each check above
		// covers at least index 0.
		assertTrue(n > 0);
		return list.toString();
	}

	private void searchFromSideMenu(String text) {
		home.findViewById(R.id.activity_btnMenu).performClick();
		// getMenu().getMenu() is the side menu's view, which holds the search box and its button.
		View menu = home.getMenu().getMenu();
		((TextView) menu.findViewById(R.id.txtMenuSearch)).setText(text);
		menu.findViewById(R.id.btnMenuSearch).performClick();
		idleFor(100);
	}
}
