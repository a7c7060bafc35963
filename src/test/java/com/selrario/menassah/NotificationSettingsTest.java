package com.selrario.menassah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import DB.SettingsDB;
import com.selrario.menassah.customviews.MPCSwitch;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest extends AppTestBase {

	private SettingsDB db() {
		return new SettingsDB(RuntimeEnvironment.getApplication());
	}

	private NotificationManager notifications() {
		return (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A returning user's start: the device is registered and GCM registration has reached the app. */
	private void startRegistered() throws Exception {
		db().saveTutorialStatus(true);
		startHome();
		waitFor(() -> db().loadDeviceID() != null);
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
	}

	/** The push settings the server keeps for this device (its answer to GET updatedevice). */
	static JSONObject serverSettings(AppTestBase test, String device) throws Exception {
		URL url = new URL("http://127.0.0.1:" + test.server.getPort() + "/API_KEY_PLACEHOLDER_" + device + "/updatedevice/0");
		try (InputStream in = url.openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("message");
		}
	}

	private JSONObject serverSettings() throws Exception {
		return serverSettings(this, db().loadDeviceID());
	}

	private void openSettings() {
		ShellTest.clickMenuItem(home, R.id.sideMenu_settingFragment);
		idleFor(500);
	}

	/** Leaving the screen for the global feed. */
	private void leave() {
		ShellTest.clickMenuItem(home, R.id.item_one);
		idleFor(500);
	}

	private <T> java.util.ArrayList<T> find(android.view.View v, Class<T> type) {
		java.util.ArrayList<T> found = new java.util.ArrayList<T>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				found.addAll(find(((android.view.ViewGroup) v).getChildAt(i), type));
		return found;
	}

	@Test
	public void settingsShowSwitchesGreyWhenDisallowedAndSaveChangesOnLeaving() throws Exception {
		startRegistered();
		waitFor(() -> serverSettings().has("device_token"));
		openSettings();
		String rows = ShellTest.texts(contentFragment().getView());
		for (int name : new int[] {R.string.notifications_AllowDisable, R.string.notifications_globalfeed, R.string.notifications_myfeed, R.string.notifications_daily})
			assertTrue(rows.contains(home.getString(name)));
		List<CheckBox> boxes = find(contentFragment().getView(), CheckBox.class);
		assertEquals(3, boxes.size());
		assertFalse(boxes.get(0).isChecked());
		boxes.get(0).performClick();
		leave();
		waitFor(() -> db().loadNotificationStatus(R.string.notifications_globalfeed));
		assertEquals("1", serverSettings().getString("global_push_notification"));

		openSettings();
		find(contentFragment().getView(), MPCSwitch.class).get(0).performClick();
		idleFor(100);
		for (CheckBox box : find(contentFragment().getView(), CheckBox.class)) {
			assertFalse(box.isEnabled());
		}
		leave();
		waitFor(() -> !db().loadNotificationStatus(R.string.notifications_AllowDisable));
		JSONObject saved = serverSettings();
		for (String key : new String[] {"global_push_notification", "myfeed_push_notification", "daily_push_notification"})
			assertEquals("0", saved.getString(key));
	}

	/** Fires the daily alarm as the system would and returns the reminder it posted, or null. */
	private android.app.Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		notifications().cancel(42222);
		alarm.operation.send();
		idleFor(100);
		return shadowOf(notifications()).getNotification(42222);
	}

	@Test
	public void dailyRemindersFromServerPostOnlyWhenDailyAndAllowAreOn() throws Exception {
		startRegistered();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		ShadowAlarmManager.ScheduledAlarm evening = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
			assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			if ("لا تفوّت أحدث الحلقات في منصة".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("ALARM_MESSAGE")))
				evening = a;
		}
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(evening.getTriggerAtMs());
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));

		assertEquals("لا تفوّت أحدث الحلقات في منصة", String.valueOf(shadowOf(fire(evening)).getContentText()));
		db().saveNotificationStatus(false, R.string.notifications_daily);
		assertNull(fire(evening));
		db().saveNotificationStatus(true, R.string.notifications_daily);
		db().saveNotificationStatus(false, R.string.notifications_AllowDisable);
		assertNull(fire(evening));
	}
}
