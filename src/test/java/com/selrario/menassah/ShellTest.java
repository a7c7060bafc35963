/*
 * Checks Home's shell around the content: whether the tutorial shows given the stored app and OS
 * versions, Arabic shaping without an Arabic locale, the tutorial pager and its skip, the side
 * menu's screens and exit, and the ongoing notification. Most tests use startReturning, which
 * lands on the global feed. startHome is used where the tutorial is expected. Farsi's static
 * fields are swapped for one test and restored in a finally block, so later tests see the real
 * locales.
 */
package com.selrario.menassah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Font.Farsi;

@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestBase {

	/** Start, version check: after an OS upgrade the stored app version is left as it was, so an older one still shows the tutorial. */
	@Test
	public void osUpgradeKeepsAppVersionForTheTutorialCheck() throws Exception {
		// App version 7 and OS version 1 are stored before start; even with these stored versions
		// Home must open on the tutorial.
		db().SaveAppVersion(7);
		db().saveOsVersion(1);
		startHome();
		assertTrue(fillFragment() instanceof TutorialFragment);
	}

	/** Arabic text is shaped when the device has no Arabic locale (a country code "AR" is Argentina), and shaped text converts back to its letters. */
	@Test
	public void arabicTextIsShapedWithoutAnArabicLocaleAndConvertsBack() throws Exception {
		startReturning();
		Locale[] locales = Locale.getAvailableLocales();
		// One es-AR locale: its country is AR but its language is es, so Farsi must not take it as
		// Arabic.
		setStatic(Farsi.class, "loc", new Locale[] {new Locale("es", "AR")});
		setStatic(Farsi.class, "lang", "");
		TextView text = new TextView(home);
		text.setText("لا سلام");
		try {
			Farsi.convertViewtoArabic(text);
		} finally {
			setStatic(Farsi.class, "loc", locales);
			setStatic(Farsi.class, "lang", "");
		}
		assertEquals(Farsi.Convert("لا سلام"), text.getText().toString());
		assertNotEquals("لا سلام", text.getText().toString());
		// The shaped text must equal Farsi.Convert of the input and differ from it, and
		// ConvertToRealFarsi must give back the original.
		assertEquals("لا سلام", Farsi.ConvertToRealFarsi(text.getText().toString()));
	}

	@Test
	public void tutorialPagesSkipAndReopenFromMenu() throws Exception {
		startHome();
		TutorialFragment tutorial = (TutorialFragment) fillFragment();
		ViewPager pager = (ViewPager) tutorial.getView().findViewById(R.id.pager_tutMain);
		assertEquals(5, pager.getAdapter().getCount());
		// The pager has five pages and starts on the last index, 4.
		assertEquals(4, pager.getCurrentItem());
		assertEquals(View.VISIBLE, tutorial.getView().findViewById(R.id.indicator_tutMain).getVisibility());

		tutorial.getView().findViewById(R.id.btn_tutMain_skip).performClick();
		idleFor(500);
		// Skipping stores the tutorial status, removes the fill fragment and leaves the global
		// feed as the content.
		assertTrue(db().loadTutorialStatus());
		assertNull(fillFragment());
		assertTrue(contentFragment() instanceof GlobalFeedFragment);

		// The menu item shows the tutorial again even though its status is already stored.
		tapMenuItem(R.id.sideMenu_tutorialFragment);
		assertTrue(fillFragment() instanceof TutorialFragment);
	}

	/** Back from the tutorial opened from the side menu resumes the screen under it: the menu opens again. */
	@Test
	public void backFromTutorialOpenedFromMenuKeepsTheMenuButton() throws Exception {
		startReturning();
		tapMenuItem(R.id.sideMenu_tutorialFragment);
		home.onBackPressed();
		idleFor(500);
		assertNull(fillFragment());
		home.findViewById(R.id.activity_btnMenu).performClick();
		assertTrue(home.getMenu().isMenuShowing());
	}

	@Test
	public void sideMenuOpensEachScreenOffersSearchAndExits() throws Exception {
		startReturning();
		signIn("ali", "ali12345");

		home.findViewById(R.id.activity_btnMenu).performClick();
		assertTrue(home.getMenu().isMenuShowing());
		home.findViewById(R.id.activity_btnMenu).performClick();
		assertFalse(home.getMenu().isMenuShowing());
		// The hardware menu key, sent as a down event and then an up event, also opens the menu.
		home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(home.getMenu().isMenuShowing());

		// items and screens are paired by index, for example item_two opens UserFeedFragment and
		// item_one returns to GlobalFeedFragment, so both arrays must keep the same length and
		// order.
		int[] items = {R.id.item_two, R.id.item_three, R.id.item_four, R.id.item_six, R.id.sideMenu_settingFragment, R.id.item_one};
		Class<?>[] screens = {UserFeedFragment.class, DownloadsFragment.class, PlaylistsFragment.class, ProfileFragment.class,
				SettingsFragment.class, GlobalFeedFragment.class};
		for (int i = 0; i < items.length; i++) {
			tapMenuItem(items[i]);
			assertEquals(screens[i], contentFragment().getClass());
		}
		tapMenuItem(R.id.item_five);
		// The record item starts RecordActivity instead of swapping the content fragment.
		assertEquals(RecordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// searching from the box is SearchFollowTest's
		assertEquals(View.VISIBLE, home.getMenu().getMenu().findViewById(R.id.txtMenuSearch).getVisibility());

		tapMenuItem(R.id.item_seven);
		// Exit asks for confirmation; once it is confirmed Home finishes and notification 4220 is
		// gone.
		confirm();
		assertTrue(home.isFinishing());
		assertNull(shadowOf(notifications()).getNotification(4220));
	}

	@Test
	public void ongoingNotificationOpensHome() throws Exception {
		startReturning();
		Notification ongoing = shadowOf(notifications()).getNotification(4220);
		// The ongoing-event flag must be set, and its content intent targets Home.
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Home.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
