/*
 * Robolectric tests for links and pushes reaching Home. Links arrive either as the intent a new
 * Home is built with or through openLink on a running one, and the test then waits for the
 * matching content page. Pushes are delivered to GCMIntentService as receive intents carrying
 * message, urlapp, urltype and target extras; push() finds the posted notification by its text,
 * and tap() hands that notification's intent to the running Home. Registration is checked through
 * the settings the app posts to the server.
 */
package com.selrario.menassah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.webkit.WebView;
import android.net.Uri;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;


import org.json.JSONObject;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import notification.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkPushTest extends AppTestBase {

	/**
	 * Reads the screen's header title.
	 */
	private String title() {
		return ((TextView) home.findViewById(R.id.activity_header_txtTitle)).getText().toString();
	}

	@Test
	public void deepLinksOpenEpisodeShowAndSharedPlaylist() throws Exception {
		startReturning();
		// Ends the running Home so a new one can be built with the link as its start intent.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(Home.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://sample.example/episode/1/the-trip"))).setup();
		home = controller.get();
		// Advances the scheduler six seconds so work Home schedules with a delay at start-up has
		// run.
		idleFor(6000);
		waitFor(() -> contentFragment() instanceof EpisodeFeedFragment);
		// The episode ID comes from the link's path, /episode/1/.
		assertEquals(1, ((EpisodeFeedFragment) contentFragment()).getmCurrentEpisode().ID);
		assertEquals("الحلقة الأولى: الرحلة", title());

		// A custom-scheme link with any host and an id parameter also opens an episode.
		openLink("menassah://a?id=2");
		waitFor(() -> ((EpisodeFeedFragment) contentFragment()).getmCurrentEpisode().ID == 2);
		// episode 5 is on channel 2: its page does not open
		openLink("menassah://episode?id=5");
		// Waits for Home to log the refusal; the page must stay on episode 2.
		waitFor(() -> ShadowLog.getLogsForTag("Home").stream().anyMatch(l -> l.msg.equals("unavaliable content")));
		assertEquals(2, ((EpisodeFeedFragment) contentFragment()).getmCurrentEpisode().ID);

		openLink("http://sample.example/show/3/x");
		waitFor(() -> contentFragment() instanceof ShowFeedFragment);
		waitFor(() -> title().equals("بودكاست التقنية"));

		openLink("http://sample.example/playlist/1/x");
		waitFor(() -> contentFragment() instanceof PlaylistFragment);
		// The playlist page lists its episodes by title.
		waitFor(() -> texts(contentFragment().getView()).contains("الحلقة الثالثة: البحر"));

		// the same link again does not open twice
		home.onBackPressed();
		idleFor(500);
		openLink("http://sample.example/playlist/1/x");
		// The repeated link is ignored, so the show page stays in front.
		assertTrue(contentFragment() instanceof ShowFeedFragment);
	}

	/** Delivers a push to GCMIntentService and returns the notification it posts for this message. */
	private Notification push(String message, String urlapp, String urltype, String target) {
		// The extras match what GCMIntentService reads from a received push.
		Intent receive = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		receive.putExtra("message", message).putExtra("urlapp", urlapp).putExtra("urltype", urltype).putExtra("target", target);
		// Runs the service's handling synchronously, so the notification is posted on return.
		Robolectric.buildIntentService(GCMIntentService.class, receive).create().handleIntent();
		// Notifications are matched by content text, so each push in a test needs a distinct
		// message.
		for (Notification n : shadowOf(notifications()).getAllNotifications())
			if (message.equals(String.valueOf(shadowOf(n).getContentText())))
				return n;
		throw new AssertionError("no notification for " + message);
	}

	/** Pushes each keep their own notification beside the daily reminder's, also after an older push is cleared. */
	@Test
	public void pushesKeepTheirOwnNotificationsBesideTheDailyReminder() throws Exception {
		startReturning();
		// The daily reminder is posted first, to check that pushes do not replace it.
		new NotificationHelper(home).setNotification("تذكير اليوم", "local");
		// Kept so its delete and content intents can be used later.
		Notification first = push("الأولى", "menassah", "news", null);
		push("الثانية", "menassah", "news", null);
		push("الثالثة", "menassah", "news", null);
		first.deleteIntent.send(); // as the device does when the user clears the oldest push
		idleFor(100);
		push("الرابعة", "menassah", "news", null);
		// Opening an old push must not stop a later one from getting its own notification.
		tap(first); // an older push opened
		// A news push opens a dialog, closed here before the next push.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		push("الخامسة", "menassah", "news", null);
		Set<String> shown = new HashSet<String>();
		for (Notification n : shadowOf(notifications()).getAllNotifications())
			shown.add(String.valueOf(shadowOf(n).getContentText()));
		// All six texts are still posted, so no notification took another's place.
		assertTrue(shown.containsAll(Arrays.asList("تذكير اليوم", "الأولى", "الثانية", "الثالثة", "الرابعة", "الخامسة")));
	}

	/** Taps the notification: its intent reaches the running Home. */
	private void tap(Notification n) {
		// The pending intent's saved intent goes to the running Home as a new intent.
		controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		idleFor(500);
	}

	@Test
	public void gcmRegistrationSendsSettingsAndPushesOpenLinkMessageOrWebPage() throws Exception {
		startRegistered();
		waitFor(() -> serverSettings().has("comment_push_notification")); // the settings post, not the registration's empty token
		JSONObject settings = serverSettings();
		// The token sent is the one the registrar holds for this device.
		assertEquals(GCMRegistrar.getRegistrationId(home), settings.getString("device_token"));
		assertEquals("0", settings.getString("global_push_notification"));
		assertEquals("1", settings.getString("myfeed_push_notification"));
		assertEquals("1", settings.getString("daily_push_notification"));

		// An episode push's target is the episode ID it opens.
		tap(push("حلقة جديدة", "menassah", "episode", "1"));
		waitFor(() -> contentFragment() instanceof EpisodeFeedFragment);
		assertEquals(1, ((EpisodeFeedFragment) contentFragment()).getmCurrentEpisode().ID);

		tap(push("مرحبا بكم", "menassah", "news", null));
		// A news push shows its message in a dialog.
		assertEquals("مرحبا بكم", dialogText());

		// For web pushes urltype holds the address without its scheme.
		tap(push("اقرأ هذا", "http", "www.example.com", null));
		assertEquals("اقرأ هذا", dialogText());
		// Accepting the dialog opens the address in the web view page.
		confirm();
		assertTrue(contentFragment() instanceof WebViewFragment);
		// The scheme from urlapp is put before the address.
		assertEquals("http://www.example.com", loadedUrl());
	}

	/**
	 * The address last loaded by the web view page.
	 */
	private String loadedUrl() {
		return shadowOf((WebView) contentFragment().getView().findViewById(R.id.wv_webview_fragment)).getLastLoadedUrl();
	}

	/** A web push whose address has a path opens that address, in the running Home and in a Home it starts. */
	@Test
	public void webPushWithPathOpensItsAddress() throws Exception {
		startReturning();
		Notification n = push("اقرأ هذا", "http", "www.example.com/news/today", null);
		tap(n);
		confirm();
		assertEquals("http://www.example.com/news/today", loadedUrl());

		// The same notification intent is now used to start a fresh Home, so the link is handled
		// at launch.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(Home.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		home = controller.get();
		// Lets Home's delayed start-up work run before the dialog is confirmed.
		idleFor(6000);
		confirm();
		// The full path is kept when the link starts Home, as in the running one.
		assertEquals("http://www.example.com/news/today", loadedUrl());
	}
}
