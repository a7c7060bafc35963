package com.selrario.menassah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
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


import org.json.JSONObject;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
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

	/** Delivers a push to GCMIntentService and returns the notification it posts for this message. */
	private Notification push(String message, String urlapp, String urltype, String target) {
		Intent receive = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		receive.putExtra("message", message).putExtra("urlapp", urlapp).putExtra("urltype", urltype).putExtra("target", target);
		Robolectric.buildIntentService(GCMIntentService.class, receive).create().handleIntent();
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (message.equals(String.valueOf(shadowOf(n).getContentText())))
				return n;
		throw new AssertionError("no notification for " + message);
	}

	/** Taps the notification: its intent reaches the running Home. */
	private void tap(Notification n) {
		controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		idleFor(500);
	}

	@Test
	public void gcmRegistrationSendsSettingsAndPushesOpenLinkMessageOrWebPage() throws Exception {
		new SettingsDB(RuntimeEnvironment.getApplication()).saveTutorialStatus(true);
		startHome();
		waitFor(() -> new SettingsDB(home).loadDeviceID() != null);
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		String device = new SettingsDB(home).loadDeviceID();
		waitFor(() -> NotificationSettingsTest.serverSettings(this, device).has("device_token"));
		JSONObject settings = NotificationSettingsTest.serverSettings(this, device);
		assertEquals(GCMRegistrar.getRegistrationId(home), settings.getString("device_token"));
		assertEquals("0", settings.getString("global_push_notification"));
		assertEquals("1", settings.getString("myfeed_push_notification"));
		assertEquals("1", settings.getString("daily_push_notification"));

		tap(push("حلقة جديدة", "menassah", "episode", "1"));
		waitFor(() -> contentFragment() instanceof EpisodeFeedFragment);
		assertEquals(1, ((EpisodeFeedFragment) contentFragment()).getmCurrentEpisode().ID);

		tap(push("مرحبا بكم", "menassah", "news", null));
		assertTrue(ShellTest.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("مرحبا بكم"));

		tap(push("اقرأ هذا", "http", "www.example.com", null));
		assertTrue(ShellTest.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("اقرأ هذا"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(500);
		assertTrue(contentFragment() instanceof WebViewFragment);
		assertEquals("http://www.example.com",
				shadowOf((WebView) contentFragment().getView().findViewById(R.id.wv_webview_fragment)).getLastLoadedUrl());
	}
}
