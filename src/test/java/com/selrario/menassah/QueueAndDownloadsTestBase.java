package com.selrario.menassah;

import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.selrario.menassah.customCells.EpisodeCell;
import com.selrario.menassah.customCells.PlaylistCell;

import raldebex.DataTypes.Episode;

/** Helpers shared by the queue, saved-playlists and downloads tests. */
public abstract class QueueAndDownloadsTestBase extends AppTestBase {

	@Before
	public void freeSpace() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** Home as a returning user, on the global feed with its episode rows shown. */
	protected void startOnFeed() throws Exception {
		startReturning();
		waitFor(() -> cell(16) != null);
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

	/** Taps the shown view with this text (a tab, a button). */
	protected void tap(int stringId) {
		String text = home.getString(stringId);
		for (TextView v : views(home.getWindow().getDecorView(), TextView.class))
			if (v.isShown() && text.equals(v.getText().toString()))
				v.performClick();
		idleFor(300);
	}

	/** The shown row of the saved playlist with this name, or null. */
	protected PlaylistCell cellOfPlaylist(String name) {
		for (View v : views(home.getWindow().getDecorView(), View.class))
			if (v.getTag() instanceof PlaylistCell && v.isShown()
					&& name.equals(((TextView) v.findViewById(R.id.txtName_playlists)).getText().toString()))
				return (PlaylistCell) v.getTag();
		return null;
	}

	/** The queue as stored on the device, in order. */
	protected List<Integer> storedQueue() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Episode ep : db().loadPlaylist())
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
}
