package com.selrario.menassah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import DB.SettingsDB;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkPushTest extends AppTestBase {

	private static Intent view(String link) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	}

	private String title() {
		return ((TextView) home.findViewById(R.id.activity_header_txtTitle)).getText().toString();
	}

	private void open(String link) {
		controller.newIntent(view(link));
		idleFor(500);
	}

	@Test
	public void deepLinksOpenEpisodeShowAndSharedPlaylist() throws Exception {
		new SettingsDB(RuntimeEnvironment.getApplication()).saveTutorialStatus(true);
		startHome();
		waitFor(() -> new SettingsDB(home).loadDeviceID() != null);
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(Home.class, view("http://sample.example/episode/1/the-trip")).setup();
		home = controller.get();
		idleFor(6000);
		waitFor(() -> contentFragment() instanceof EpisodeFeedFragment);
		assertEquals(1, ((EpisodeFeedFragment) contentFragment()).getmCurrentEpisode().ID);
		assertEquals("الحلقة الأولى: الرحلة", title());

		open("menassah://a?id=2");
		waitFor(() -> ((EpisodeFeedFragment) contentFragment()).getmCurrentEpisode().ID == 2);
		// episode 5 is on channel 2: its page does not open
		open("menassah://episode?id=5");
		waitFor(() -> ShadowLog.getLogsForTag("Home").stream().anyMatch(l -> l.msg.equals("unavaliable content")));
		assertEquals(2, ((EpisodeFeedFragment) contentFragment()).getmCurrentEpisode().ID);

		open("http://sample.example/show/3/x");
		waitFor(() -> contentFragment() instanceof ShowFeedFragment);
		waitFor(() -> title().equals("بودكاست التقنية"));

		open("http://sample.example/playlist/1/x");
		waitFor(() -> contentFragment() instanceof PlaylistFragment);
		waitFor(() -> ShellTest.texts(contentFragment().getView()).contains("الحلقة الثالثة: البحر"));
		// shared mode: the menu offers load, download all and add all (no share)
		home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		// the same link again does not open twice
		home.onBackPressed();
		idleFor(500);
		open("http://sample.example/playlist/1/x");
		assertTrue(contentFragment() instanceof ShowFeedFragment);
	}
}
