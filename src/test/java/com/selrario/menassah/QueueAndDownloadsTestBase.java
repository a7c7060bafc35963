package com.selrario.menassah;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.selrario.menassah.customCells.EpisodeCell;
import com.selrario.menassah.customCells.PlaylistCell;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import DB.SettingsDB;
import raldebex.DataTypes.Episode;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;

/** Helpers shared by the queue, saved-playlists and downloads tests. */
public abstract class QueueAndDownloadsTestBase extends AppTestBase {

	@Before
	public void freeSpace() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** Home as a returning user, on the global feed with its episode rows shown. */
	protected void startOnFeed() throws Exception {
		new SettingsDB(RuntimeEnvironment.getApplication()).saveTutorialStatus(true);
		startHome();
		waitFor(() -> cell(16) != null);
	}

	protected void signIn() throws Exception {
		UserManager.defaultManager = new UserManager(new ConnectionsManager());
		UserManager.defaultManager.SignIn("ali", "ali12345");
		waitFor(() -> UserManager.defaultManager.getStatus() == SecretValueStatus.Done);
	}

	/** The device can play the seed file (the stand-in server's URL) or a local path. */
	protected static void playable(String urlOrPath) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urlOrPath), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Runs the action while the stand-in server holds back its API answers (a slow network). */
	protected void whileServerWaits(Runnable action) throws Exception {
		Field f = server.getClass().getDeclaredField("_store");
		f.setAccessible(true);
		synchronized (f.get(server)) {
			action.run();
		}
	}

	/** Opens the side menu and taps the item with this id. */
	protected void sideMenu(int itemId) {
		home.getMenu().toggle();
		ListView list = (ListView) home.getMenu().getMenu().findViewById(R.id.menu_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((HeaderedActivity.SlideMenuItem) list.getAdapter().getItem(i)).id == itemId)
				list.performItemClick(null, i, 0);
		idleFor(500);
	}

	/** Taps the shown view with this text (a tab, a button). */
	protected void tap(int stringId) {
		String text = home.getString(stringId);
		for (View v : views(home.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
				v.performClick();
		idleFor(300);
	}

	/** Taps the confirming button of the latest alert (the app puts its action in the negative slot). */
	protected void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(100);
	}

	/** The shown row of the episode with this id in the content area, or null. */
	protected EpisodeCell cell(int episodeId) {
		for (View v : views(home.getWindow().getDecorView()))
			if (v.getTag() instanceof EpisodeCell && v.isShown() && id(v) == episodeId)
				return (EpisodeCell) v.getTag();
		return null;
	}

	/** The shown row of the saved playlist with this name, or null. */
	protected PlaylistCell cellOfPlaylist(String name) {
		for (View v : views(home.getWindow().getDecorView()))
			if (v.getTag() instanceof PlaylistCell && v.isShown()
					&& name.equals(((TextView) v.findViewById(R.id.txtName_playlists)).getText().toString()))
				return (PlaylistCell) v.getTag();
		return null;
	}

	/** The queue as stored on the device, in order. */
	protected List<Integer> storedQueue() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Episode ep : new SettingsDB(home).loadPlaylist())
			ids.add(ep.ID);
		return ids;
	}

	/** The shown rows' episode ids, top to bottom, in the list that holds them. */
	protected List<Integer> rowIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag() instanceof EpisodeCell)
				ids.add(id(list.getChildAt(i)));
		return ids;
	}

	private static int id(View row) {
		return ((EpisodeCell) row.getTag()).getmEpisdeManager().getAudio().ID;
	}

	protected static List<View> views(View root) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				all.addAll(views(((ViewGroup) root).getChildAt(i)));
		return all;
	}

	/** A finger put down on one view inside the list, moved to another, and lifted there. */
	protected void touch(ListView list, View from, View to) {
		Rect a = rectIn(list, from), b = rectIn(list, to);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, b.centerX(), b.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
		idleFor(100);
	}

	private static Rect rectIn(ListView list, View v) {
		Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
		list.offsetDescendantRectToMyCoords(v, r);
		return r;
	}

	/** Presses the menu key: the screen's menu dialog. */
	protected AlertDialog openMenu() {
		home.openOptionsMenu();
		idleFor(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the item at this position of the screen's menu dialog. */
	protected void menu(int item) {
		shadowOf(openMenu()).clickOnItem(item);
		idleFor(100);
	}
}
