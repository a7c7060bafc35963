/*
 * Robolectric tests for the notification settings screen and for the daily reminder alarms. The
 * screen has one allow switch (MPCSwitch) and three checkboxes, for global feed, my feed and
 * daily. Changes are saved to the database and sent to the server only when the user leaves the
 * screen, here by tapping item_one. serverSettings() shows what the server has received; when the
 * device is registered, the tests first wait for its device_token. The alarm tests check the
 * repeating daily alarms scheduled from the server's reminder list, and use fire() to send one as
 * the system would.
 */
package com.selrario.menassah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import com.selrario.menassah.customviews.MPCSwitch;
import notification.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest extends AppTestBase {

	@Test
	public void settingsShowSwitchesGreyWhenDisallowedAndSaveChangesOnLeaving() throws Exception {
		startRegistered();
		// Waits until the server holds the device token, so the settings sent later belong to a
		// known device.
		waitFor(() -> serverSettings().has("device_token"));
		tapMenuItem(R.id.sideMenu_settingFragment);
		String rows = texts(contentFragment().getView());
		// Each of the four row labels must appear somewhere in the screen's text, in any order.
		for (int name : new int[] {R.string.notifications_AllowDisable, R.string.notifications_globalfeed, R.string.notifications_myfeed, R.string.notifications_daily})
			assertTrue(rows.contains(home.getString(name)));
		List<CheckBox> boxes = views(contentFragment().getView(), CheckBox.class);
		assertEquals(3, boxes.size());
		// The first checkbox is the global-feed row, as clicking it changes
		// global_push_notification below.
		assertFalse(boxes.get(0).isChecked());
		boxes.get(0).performClick();
		tapMenuItem(R.id.item_one); // leaving the screen
		// The database flag turning true shows the save on leaving has run; the server stores the
		// value as the string "1".
		waitFor(() -> db().loadNotificationStatus(R.string.notifications_globalfeed));
		assertEquals("1", serverSettings().getString("global_push_notification"));

		tapMenuItem(R.id.sideMenu_settingFragment);
		views(contentFragment().getView(), MPCSwitch.class).get(0).performClick();
		// Gives the switch's change time to reach the checkboxes.
		idleFor(100);
		for (CheckBox box : views(contentFragment().getView(), CheckBox.class)) {
			// With allow off, every checkbox is disabled.
			assertFalse(box.isEnabled());
		}
		tapMenuItem(R.id.item_one); // leaving the screen
		// The allow flag saved as false marks the second save; after it, all three server keys
		// read "0", including global, which was "1" before.
		waitFor(() -> !db().loadNotificationStatus(R.string.notifications_AllowDisable));
		JSONObject saved = serverSettings();
		for (String key : new String[] {"global_push_notification", "myfeed_push_notification", "daily_push_notification"})
			assertEquals("0", saved.getString(key));
	}

	/** On a registered device, "allow" switched off and on again is saved, and the rows are sent as they stand. */
	@Test
	public void allowSwitchedBackOnIsSavedAndSent() throws Exception {
		startRegistered();
		waitFor(() -> serverSettings().has("device_token"));
		// The first pass turns allow off and the second turns it on again, and each waits for the
		// database to hold that value before the next click.
		for (boolean allow : new boolean[] {false, true}) {
			tapMenuItem(R.id.sideMenu_settingFragment);
			views(contentFragment().getView(), MPCSwitch.class).get(0).performClick();
			tapMenuItem(R.id.item_one); // leaving the screen
			waitFor(() -> db().loadNotificationStatus(R.string.notifications_AllowDisable) == allow);
		}
		// Daily was never touched, so its "1" after allow comes back on shows the row's own value
		// is sent.
		assertEquals("1", serverSettings().getString("daily_push_notification"));
	}

	/** Fires the daily alarm as the system would and returns the reminder it posted, or null. */
	private android.app.Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// Clears any earlier notification with id 42222, so a null result means this firing posted
		// nothing.
		notifications().cancel(42222);
		// Sends the alarm's PendingIntent, as AlarmManager does at trigger time.
		alarm.operation.send();
		idleFor(100);
		return shadowOf(notifications()).getNotification(42222);
	}

	/** Without a registration every row shows off, as saved, and leaving the screen sends nothing. */
	@Test
	public void settingsWithoutRegistrationShowEveryRowOffAndSendNothing() throws Exception {
		// A saved true flag that the screen must still show as off, because no registration
		// exists.
		db().saveNotificationStatus(true, R.string.notifications_globalfeed);
		startReturning();
		tapMenuItem(R.id.sideMenu_settingFragment);
		for (CheckBox box : views(contentFragment().getView(), CheckBox.class))
			assertFalse(box.isChecked());
		tapMenuItem(R.id.item_one); // leaving the screen
		// A real sleep followed by looper idling gives any background send time to happen, so the
		// absence check below is meaningful.
		Thread.sleep(500);
		idleFor(500);
		assertFalse(serverSettings().has("global_push_notification"));
	}

	/** Cancelling a daily reminder by its request code stops that alarm only. */
	@Test
	public void dailyReminderIsCancelledByItsRequestCode() throws Exception {
		startRegistered();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		// Registration schedules one alarm for each of the two reminders in the server's list.
		assertEquals(2, alarms.getScheduledAlarms().size());
		new NotificationHelper(home).cancelAlarmNotificiation(home, "1");
		// Cancelling with code "1" removes exactly one of the two alarms.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	/** A reminder whose time the app cannot read is skipped; the others are still set. */
	@Test
	public void dailyReminderWithUnreadableTimeIsSkipped() throws Exception {
		// A third reminder in a time format the app does not read; the count stays at the two
		// alarms from the readable entries.
		store().localNotifications.put(new JSONObject().put("timing", "9:30pm").put("text", "مساء"));
		startRegistered();
		assertEquals(2, shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void dailyRemindersFromServerPostOnlyWhenDailyAndAllowAreOn() throws Exception {
		startRegistered();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		ShadowAlarmManager.ScheduledAlarm evening = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
			// Every alarm repeats once a day.
			assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			// The evening reminder is picked by the ALARM_MESSAGE extra carried in its intent.
			if ("لا تفوّت أحدث الحلقات في منصة".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("ALARM_MESSAGE")))
				evening = a;
		}
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(evening.getTriggerAtMs());
		// That reminder is set for hour 20, local time.
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));

		// With daily and allow both on, firing posts a notification whose text is the alarm
		// message.
		assertEquals("لا تفوّت أحدث الحلقات في منصة", String.valueOf(shadowOf(fire(evening)).getContentText()));
		db().saveNotificationStatus(false, R.string.notifications_daily);
		// With daily off, firing posts nothing.
		assertNull(fire(evening));
		db().saveNotificationStatus(true, R.string.notifications_daily);
		db().saveNotificationStatus(false, R.string.notifications_AllowDisable);
		// With daily back on but allow off it still posts nothing, so both settings must be on.
		assertNull(fire(evening));
	}
}
