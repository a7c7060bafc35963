package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFollowTest extends BrowseTestBase {

	@Test
	public void searchFromSideMenuFillsTabsAndANewSearchReplacesThem() throws Exception {
		startOnGlobalFeed();
		searchFromSideMenu("منصة");
		assertTrue(contentFragment() instanceof SearchFragment);
		waitFor(() -> firstShown(R.id.title_txt).equals("أمن الشبكات")); // the episodes tab first
		ViewGroup tabs = (ViewGroup) ((SearchFragment) contentFragment())._switch.getView();
		tabs.getChildAt(0).performClick();
		waitFor(() -> shown(R.id.LabelChannelName_channelAdapter).equals(Arrays.asList("منصة")));
		// the channel's follower and show counts as the reply gives them (ali follows it)
		assertEquals(Arrays.asList("1"), shown(R.id.txtFollowerNumber));
		assertEquals(Arrays.asList("2"), shown(R.id.txtNumberInChannel_channelAdapter));

		searchFromSideMenu("التاريخ");
		waitFor(() -> shown(R.id.LabelChannelName_channelAdapter).equals(Arrays.asList("قناة الثقافة")));
		tabs.getChildAt(1).performClick();
		waitFor(() -> shown(R.id.txtName_ProgramAdapter).equals(Arrays.asList("نافذة على التاريخ")));
		tabs.getChildAt(2).performClick();
		idleFor(100);
		assertEquals(0, shown(R.id.title_txt).size());
	}

	private void searchFromSideMenu(String text) {
		home.findViewById(R.id.activity_btnMenu).performClick();
		View menu = home.getMenu().getMenu();
		((TextView) menu.findViewById(R.id.txtMenuSearch)).setText(text);
		menu.findViewById(R.id.btnMenuSearch).performClick();
		idleFor(100);
	}
}
