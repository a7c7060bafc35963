/*
 * Robolectric tests for saved playlists. They check how the playlist managers behave before
 * sign-in, that the saved-playlists screen follows the server after a resume and a sign-in, and
 * that a saved playlist can be opened, loaded into the player, shared and deleted. A playlist
 * opened from a link offers download all and add all. The server's data holds the two names in
 * MORNING and ROAD; the one opened here lists episodes 3, 1, 2. playlistEpisodes waits for the
 * playlist screen to show its three rows, and cellOfPlaylist finds a shown row by its name.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;
import raldebex.Managers.Classes.PlaylistManager;
import raldebex.Managers.Classes.PlaylistsManager;
import raldebex.Managers.Interfaces.ISaveListener;
import raldebex.Managers.Interfaces.OnSaveAsListener;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PlaylistsTest extends QueueAndDownloadsTestBase {

	/**
	 * Names of the two playlists the server holds after sign-in, written exactly as it stores
	 * them.
	 */
	private static final String MORNING = "قائمة الصباح", ROAD = "للطريق";

	private ListView playlistEpisodes() throws Exception {
		// Waits for both the playlist screen and its three rows, since the rows can arrive after
		// the fragment is shown.
		waitFor(() -> contentFragment() instanceof PlaylistFragment
				&& rowIds(((PlaylistFragment) contentFragment())._listView).size() == 3);
		return ((PlaylistFragment) contentFragment())._listView;
	}

	/** Before sign-in a refresh of the saved playlists ends at once; saving nothing tells the listeners it failed. */
	@Test
	public void playlistsRefreshBeforeSignInEndsAndSavingNoPlaylistFails() throws Exception {
		startOnFeed();
		PlaylistsManager playlists = new PlaylistsManager(new ConnectionsManager());
		// Without sign-in, updateData returns with isUpdatingData already false.
		playlists.updateData();
		assertFalse(playlists.isUpdatingData());

		List<String> calls = new ArrayList<String>();
		PlaylistManager playlist = new PlaylistManager(new ConnectionsManager());
		// Listener calls are logged into calls, and each entry starts with the method's name, so
		// the order and the kind of failure can be checked.
		playlist.setSaveListener(recorder(ISaveListener.class, calls));
		playlist.setSaveAsListener(recorder(OnSaveAsListener.class, calls));
		// Save and then SaveAs on a manager with no playlist each report one failure, in call
		// order.
		playlist.Save();
		playlist.SaveAs();
		assertEquals(2, calls.size());
		assertTrue(calls.get(0).startsWith("saveFailed"));
		assertTrue(calls.get(1).startsWith("saveAsFailed"));
	}

	/** The saved playlists show what the server has after the screen resumes, and after a sign-in from it a pull refresh ends. */
	@Test
	public void savedPlaylistsFollowTheServerAfterResumeAndSignIn() throws Exception {
		startOnFeed();
		tapMenuItem(R.id.item_four);
		assertTrue(contentFragment() instanceof LoginFragment);
		login(home, "ali", "ali12345");
		waitFor(() -> contentFragment() instanceof PlaylistsFragment && cellOfPlaylist(ROAD) != null);
		ListView list = ((PlaylistsFragment) contentFragment())._listView;
		// Pull to refresh; the refresh has ended once the loading text goes away.
		pullDown(list);
		idleFor(100);
		waitFor(() -> !texts(list).contains("جارٍ التحميل..."));

		// Synchronized on the store, the same lock that whileServerWaits holds.
		synchronized (store()) {
			store().playlists.values().removeIf(p -> p.name.equals(ROAD));
		}
		// Pausing and resuming the activity makes the screen reload from the server, and ROAD then
		// disappears.
		controller.pause().resume();
		waitFor(() -> cellOfPlaylist(ROAD) == null);
		assertTrue(cellOfPlaylist(MORNING) != null);
	}

	@Test
	public void savedPlaylistsOpenLoadShareDelete() throws Exception {
		startOnFeed();
		signIn("ali", "ali12345");
		tapMenuItem(R.id.item_four);
		waitFor(() -> cellOfPlaylist(MORNING) != null && cellOfPlaylist(ROAD) != null);
		// The count label reads (3), matching MORNING's three episodes.
		assertEquals("(3)", ((TextView) cellOfPlaylist(MORNING).getView().findViewById(R.id.txtCount_playlists)).getText().toString());

		cellOfPlaylist(MORNING).getView().performClick();
		idleFor(500);
		// The rows follow the server's order, 3, 1, 2, not id order.
		assertEquals(Arrays.asList(3, 1, 2), rowIds(playlistEpisodes()));
		assertEquals(MORNING, home.getTitleString());

		menu(1); // share
		// Share offers two choices.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Episode 3 is made playable first, because loading starts playback at the first item.
		playable(cell(3).getmEpisdeManager().getAudio().Remote_Path);
		menu(0); // load into the player, which plays it
		MPCPlayer player = MPCPlayer.getEpisodesPlayer();
		waitFor(() -> player.getState() == MPCPlayer.PlayerState.Playing);
		assertEquals(3, player.getNowPlaying().ID);
		// Loading stores the playlist id 1 and writes the queue in the same order.
		assertEquals(1, db().loadPlaylistID());
		assertEquals(Arrays.asList(3, 1, 2), storedQueue());

		home.onBackPressed();
		waitFor(() -> cellOfPlaylist(ROAD) != null);
		menu(0); // edit
		// In edit mode the remove icon deletes ROAD; leaving and coming back reloads the list, and
		// ROAD must still be absent.
		cellOfPlaylist(ROAD).getView().findViewById(R.id.imgRemove_playlistsItem).performClick();
		waitFor(() -> cellOfPlaylist(ROAD) == null);
		// reloaded from the server
		home.onBackPressed();
		idleFor(500);
		tapMenuItem(R.id.item_four);
		waitFor(() -> cellOfPlaylist(MORNING) != null);
		assertNull(cellOfPlaylist(ROAD));
	}

	@Test
	public void playlistFromLinkOffersDownloadAllAndAddAll() throws Exception {
		startOnFeed();
		openLink("http://menassah.example/playlist/1");
		playlistEpisodes();
		AlertDialog menu = openMenu();
		// The menu for a playlist opened from a link has three items.
		assertEquals(3, menu.getListView().getAdapter().getCount());
		menu.dismiss();

		menu(1); // download all
		// Download all stores all three episodes.
		waitFor(() -> db().loadDownloads().size() == 3);
		menu(2); // add all to the queue
		assertEquals(Arrays.asList(3, 1, 2), storedQueue());
	}
}
