package com.selrario.menassah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import DB.SettingsDB;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestBase {

	private SettingsDB db() {
		return new SettingsDB(RuntimeEnvironment.getApplication());
	}

	private NotificationManager notifications() {
		return (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Clicks the side-menu row whose item has this id. */
	static void clickMenuItem(Home home, int itemId) {
		ListView list = (ListView) home.getMenu().getMenu().findViewById(R.id.menu_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((HeaderedActivity.SlideMenuItem) list.getAdapter().getItem(i)).id == itemId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		fail("no menu item " + itemId);
	}

	private void clickMenuItem(int itemId) {
		clickMenuItem(home, itemId);
		idleFor(500);
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Start, version check: after an OS upgrade the stored app version is left as it was, so an older one still shows the tutorial. */
	@Test
	public void osUpgradeKeepsAppVersionForTheTutorialCheck() throws Exception {
		db().SaveAppVersion(7);
		db().saveOsVersion(1);
		startHome();
		assertTrue(fillFragment() instanceof TutorialFragment);
	}

	@Test
	public void tutorialPagesSkipAndReopenFromMenu() throws Exception {
		startHome();
		TutorialFragment tutorial = (TutorialFragment) fillFragment();
		ViewPager pager = (ViewPager) tutorial.getView().findViewById(R.id.pager_tutMain);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(4, pager.getCurrentItem());
		assertEquals(View.VISIBLE, tutorial.getView().findViewById(R.id.indicator_tutMain).getVisibility());

		tutorial.getView().findViewById(R.id.btn_tutMain_skip).performClick();
		idleFor(500);
		assertTrue(db().loadTutorialStatus());
		assertNull(fillFragment());
		assertTrue(contentFragment() instanceof GlobalFeedFragment);

		clickMenuItem(R.id.sideMenu_tutorialFragment);
		assertTrue(fillFragment() instanceof TutorialFragment);
	}

	@Test
	public void sideMenuOpensEachScreenSearchesAndExits() throws Exception {
		db().saveTutorialStatus(true);
		startHome();
		UserManager.defaultManager = new UserManager(new ConnectionsManager());
		UserManager.defaultManager.SignIn("ali", "ali12345");
		waitFor(() -> UserManager.defaultManager.getStatus() == SecretValueStatus.Done);

		home.findViewById(R.id.activity_btnMenu).performClick();
		assertTrue(home.getMenu().isMenuShowing());
		home.findViewById(R.id.activity_btnMenu).performClick();
		assertFalse(home.getMenu().isMenuShowing());
		home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(home.getMenu().isMenuShowing());

		int[] items = {R.id.item_two, R.id.item_three, R.id.item_four, R.id.item_six, R.id.sideMenu_settingFragment, R.id.item_one};
		Class<?>[] screens = {UserFeedFragment.class, DownloadsFragment.class, PlaylistsFragment.class, ProfileFragment.class,
				SettingsFragment.class, GlobalFeedFragment.class};
		for (int i = 0; i < items.length; i++) {
			clickMenuItem(items[i]);
			assertEquals(screens[i], contentFragment().getClass());
		}
		clickMenuItem(R.id.item_five);
		assertEquals(RecordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		EditText search = (EditText) home.getMenu().getMenu().findViewById(R.id.txtMenuSearch);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("الأندلس");
		home.getMenu().getMenu().findViewById(R.id.btnMenuSearch).performClick();
		idleFor(500);
		assertTrue(contentFragment() instanceof SearchFragment);
		waitFor(() -> texts(contentFragment().getView()).contains("الأندلس: البداية"));

		clickMenuItem(R.id.item_seven);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertTrue(home.isFinishing());
		assertNull(shadowOf(notifications()).getNotification(4220));
	}

	@Test
	public void ongoingNotificationOpensHome() throws Exception {
		db().saveTutorialStatus(true);
		startHome();
		Notification ongoing = shadowOf(notifications()).getNotification(4220);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Home.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
