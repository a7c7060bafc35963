/*
 * Robolectric tests for the play queue. They cover editing it on the queue screen with drag and
 * remove touches, download all and remove all, removal by long press, and removal while an episode
 * outside the queue plays. They also cover saving the queue as a named playlist and saving a new
 * order to the server. queue() adds feed rows in order, and openQueue opens the queue screen from
 * the player's playlist button. A plain unit test drives MPCPlaylist's cursor through clear,
 * delete and move.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlaylist;
import raldebex.DataTypes.Episode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class QueueTest extends QueueAndDownloadsTestBase {

	/** Queues the episodes from their feed rows. */
	private void queue(int... ids) {
		// Episodes are queued in argument order, so queue(18, 17, 16) gives the queue 18, 17, 16.
		for (int id : ids)
			row(id, R.id.add_playlist_btn).performClick();
	}

	/** Opens the queue from the player's playlist button. */
	private ListView openQueue() {
		home.findViewById(R.id.btnPlaylist_mediaplayer).performClick();
		idleFor(500);
		// The playlist button must open the queue screen itself, not the saved-playlist screen.
		assertTrue(contentFragment() instanceof PlayerPlaylistFragment);
		return ((PlayerPlaylistFragment) contentFragment())._listView;
	}

	private View row(int id, int viewId) {
		return cell(id).getView().findViewById(viewId);
	}

	@Test
	public void queueEditReorderRemoveDownloadAllRemoveAll() throws Exception {
		startOnFeed();
		queue(18, 17, 16);
		ListView list = openQueue();
		assertEquals(Arrays.asList(18, 17, 16), rowIds(list));
		menu(3); // edit
		// Dragging 18's handle onto 16's row moves 18 to the end: 18, 17, 16 becomes 17, 16, 18.
		touch(list, row(18, R.id.img_drag_episodeCell), row(16, R.id.img_drag_episodeCell));
		assertEquals(Arrays.asList(17, 16, 18), rowIds(list));
		View remove = row(16, R.id.img_remove_episodeCell);
		// A down and up on the same remove icon acts as a tap.
		touch(list, remove, remove);
		assertEquals(Arrays.asList(17, 18), rowIds(list));
		// Leaving edit mode writes the edited queue to the database.
		menu(3); // done: the new queue is kept
		assertEquals(Arrays.asList(17, 18), storedQueue());

		menu(1); // download all
		// Download all covers only the two episodes that remain queued.
		waitFor(() -> db().loadDownloads().size() == 2);

		menu(0); // remove all
		confirm();
		assertEquals(Collections.emptyList(), rowIds(list));
		assertEquals(Collections.emptyList(), storedQueue());
	}

	/** The queue's cursor and its next and previous flags follow a clear, removals and moves. */
	@Test
	public void queueCursorFollowsClearRemoveAndMove() {
		Episode a = episode(1), b = episode(2), c = episode(3);
		MPCPlaylist queue = new MPCPlaylist();
		queue.addItem(a);
		queue.clear();
		queue.addItem(b);
		assertFalse(queue.hasNext()); // a single track
		queue.addItem(c);
		// deleteTrack(1) removes c, at index 1, leaving b alone.
		queue.deleteTrack(1);
		assertFalse(queue.hasNext()); // b alone again
		queue.addItem(a);
		queue.addItem(c);
		// Next moves the cursor from b to a, at index 1.
		queue.Next(); // b, [a], c
		// Moving index 0 to index 2 gives a, c, b; the cursor stays on a, now at index 0, so there
		// is no previous track.
		queue.replace(0, 2); // b moves after the current one
		assertEquals(a, queue.GetCurrent());
		assertFalse(queue.hasPrevious());
	}

	private static Episode episode(int id) {
		Episode ep = new Episode();
		ep.ID = id;
		return ep;
	}

	@Test
	public void longPressOnQueueRowRemovesIt() throws Exception {
		startOnFeed();
		queue(18, 17);
		ListView list = openQueue();
		// performLongClick returns true only when the long press was handled.
		assertTrue(cell(17).getView().performLongClick());
		idleFor(100);
		// The first item of the long-press menu removes the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idleFor(100);
		assertEquals(Arrays.asList(18), rowIds(list));
		assertEquals(Arrays.asList(18), storedQueue());
	}

	@Test
	public void removingFromQueueWhileAnotherEpisodePlaysKeepsIt() throws Exception {
		startOnFeed();
		queue(18, 17);
		playable(cell(16).getmEpisdeManager().getAudio().Remote_Path);
		// Episode 16 is played directly, outside the queue.
		row(16, R.id.listen_btn).performClick();
		MPCPlayer player = MPCPlayer.getEpisodesPlayer();
		waitFor(() -> player.getState() == MPCPlayer.PlayerState.Playing);
		ListView list = openQueue();
		menu(3); // edit
		View remove = row(17, R.id.img_remove_episodeCell);
		touch(list, remove, remove);
		assertEquals(Arrays.asList(18), rowIds(list));
		assertEquals(Arrays.asList(18), storedQueue());
		// Removing from the queue leaves the playing episode and its state untouched.
		assertEquals(16, player.getNowPlaying().ID);
		assertEquals(MPCPlayer.PlayerState.Playing, player.getState());
	}

	@Test
	public void saveQueueAsNamedPlaylistThenSaveNewOrder() throws Exception {
		startOnFeed();
		signIn("ali", "ali12345");
		queue(18, 17);
		ListView list = openQueue();
		menu(2); // save as
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtName_saveAsDialog)).setText("Evening");
		// In the save-as dialog, the negative button confirms the name.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		// Saving as sets both the screen title and the stored playlist name to Evening.
		assertEquals("Evening", home.getTitleString());
		assertEquals("Evening", db().loadPlaylistName());

		menu(3); // edit
		// Dragging 18 onto 17 swaps them, giving 17, 18.
		touch(list, row(18, R.id.img_drag_episodeCell), row(17, R.id.img_drag_episodeCell));
		menu(3); // done
		// Save sends the new order to the server under the same name.
		menu(4); // save

		// the server's copy, read back through the saved playlists screen
		tapMenuItem(R.id.item_four);
		waitFor(() -> cellOfPlaylist("Evening") != null);
		cellOfPlaylist("Evening").getView().performClick();
		idleFor(500);
		// Opened from the server's copy, the playlist must read 17, 18.
		waitFor(() -> rowIds(((PlaylistFragment) contentFragment())._listView).equals(Arrays.asList(17, 18)));
	}
}
