package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import DB.SettingsDB;
import raldebex.DataTypes.Episode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class QueueTest extends QueueAndDownloadsTestBase {

	/** Queues the episodes from their feed rows and opens the queue from the player. */
	private ListView openQueueOf(int... ids) {
		for (int id : ids)
			cell(id).getView().findViewById(R.id.add_playlist_btn).performClick();
		home.findViewById(R.id.btnPlaylist_mediaplayer).performClick();
		idleFor(500);
		assertTrue(contentFragment() instanceof PlayerPlaylistFragment);
		return ((PlayerPlaylistFragment) contentFragment())._listView;
	}

	private View row(int id, int viewId) {
		return cell(id).getView().findViewById(viewId);
	}

	private List<Integer> storedQueue() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Episode ep : new SettingsDB(home).loadPlaylist())
			ids.add(ep.ID);
		return ids;
	}

	@Test
	public void queueEditReorderRemoveDownloadAllRemoveAll() throws Exception {
		startOnFeed();
		ListView list = openQueueOf(18, 17, 16);
		assertEquals(Arrays.asList(18, 17, 16), rowIds(list));
		menu(3); // edit
		touch(list, row(18, R.id.img_drag_episodeCell), row(16, R.id.img_drag_episodeCell));
		assertEquals(Arrays.asList(17, 16, 18), rowIds(list));
		View remove = row(16, R.id.img_remove_episodeCell);
		touch(list, remove, remove);
		assertEquals(Arrays.asList(17, 18), rowIds(list));
		menu(3); // done: the new queue is kept
		assertEquals(Arrays.asList(17, 18), storedQueue());

		menu(1); // download all
		waitFor(() -> new SettingsDB(home).loadDownloads().size() == 2);

		menu(0); // remove all
		confirm();
		assertEquals(Collections.emptyList(), rowIds(list));
		assertEquals(Collections.emptyList(), storedQueue());
	}
}
