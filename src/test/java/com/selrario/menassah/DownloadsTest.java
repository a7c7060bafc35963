/*
 * Robolectric tests for downloading episodes from feed rows, managing them on the downloads
 * screen, and playing a downloaded file. The helpers read a feed row's download button, its
 * progress container and its episode's local path, plus the paths the database lists as
 * downloaded. download() clicks a row's button and returns once the button is disabled, which the
 * first test shows is the finished Done state. whileServerWaits holds the server's store lock, so
 * API answers stall and a download can be seen, stopped or left running before it completes. The
 * h1000dp qualifier gives a screen tall enough for rows 16 to 18 to be laid out together.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.selrario.menassah.customCells.EpisodeCell;
import com.selrario.menassah.player.MPCPlayer;

import raldebex.DataTypes.Episode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DownloadsTest extends QueueAndDownloadsTestBase {

	/**
	 * The row's download button; across these tests its text moves between Download, stop and
	 * Done.
	 */
	private Button downloadButton(int id) {
		return (Button) cell(id).getView().findViewById(R.id.download_btn);
	}

	/**
	 * Children of the row's download progress container: 1 while a download runs, 0 once it has
	 * stopped or finished.
	 */
	private int progressViews(int id) {
		return ((ViewGroup) cell(id).getView().findViewById(R.id.downloadLinear_episodeCell)).getChildCount();
	}

	/**
	 * The path the row's episode holds for its file; it is read after the download so it names the
	 * written file.
	 */
	private String localPath(int id) {
		return cell(id).getmEpisdeManager().getAudio().getLocalPath();
	}

	/**
	 * Local paths of every episode the database lists as downloaded, in loadDownloads order; an
	 * empty list means nothing is stored.
	 */
	private List<String> storedDownloads() {
		List<String> paths = new ArrayList<String>();
		for (Episode ep : db().loadDownloads())
			paths.add(ep.getLocalPath());
		return paths;
	}

	/**
	 * Returns only after the download completes, because the button stays enabled while it runs
	 * (it then reads stop).
	 */
	private void download(int id) throws Exception {
		downloadButton(id).performClick();
		waitFor(() -> !downloadButton(id).isEnabled());
	}

	@Test
	public void downloadFromEpisodeRowThenPlayTheLocalFile() throws Exception {
		startOnFeed();
		// pressed again while it runs, the download stops
		whileServerWaits(() -> {
			// The server is held inside this block, so 17's download is still pending when the
			// second click stops it, before any data arrives.
			downloadButton(17).performClick();
			assertEquals(home.getString(R.string.stop), downloadButton(17).getText().toString());
			assertEquals(1, progressViews(17));
			downloadButton(17).performClick();
			assertEquals(home.getString(R.string.Download), downloadButton(17).getText().toString());
			assertEquals(0, progressViews(17));
		});

		downloadButton(18).performClick();
		assertEquals(1, progressViews(18));
		// The button turns disabled only at the end of the download; the text and progress checks
		// are valid only after that.
		waitFor(() -> !downloadButton(18).isEnabled());
		assertEquals(home.getString(R.string.Done), downloadButton(18).getText().toString());
		assertEquals(0, progressViews(18));
		String remote = cell(18).getmEpisdeManager().getAudio().Remote_Path;
		// Only the remote path's last segment is used to find the seed file, and both files must
		// have the same byte length.
		assertEquals(new File("stubs/server/seed", new File(remote).getName()).length(), new File(localPath(18)).length());
		// kept; the stopped one (asked before, answered before) never went on
		assertEquals(Arrays.asList(localPath(18)), storedDownloads());
		// The stopped row's button is usable again; it did not end up as Done.
		assertTrue(downloadButton(17).isEnabled());

		// only the local file is playable here, so playing at all means playing it
		playable(localPath(18));
		// The player can only play the local file, so reaching Playing shows that listen used the
		// download rather than the remote URL.
		cell(18).getView().findViewById(R.id.listen_btn).performClick();
		waitFor(() -> MPCPlayer.getEpisodesPlayer().getState() == MPCPlayer.PlayerState.Playing);
	}

	/**
	 * A row given another episode follows only that one's download, even once the row that had it
	 * moves on, and a row given no episode stays as it was.
	 */
	@Test
	public void reusedRowFollowsOnlyItsNewEpisode() throws Exception {
		startOnFeed();
		// Two rows are taken directly, and setEpisode is used to give them the episodes they would
		// receive when rows are reused.
		EpisodeCell row = cell(18), next = cell(17);
		Episode old = row.getmEpisdeManager().getAudio(), moved = next.getmEpisdeManager().getAudio();
		row.setEpisode(moved); // as after a removal above: each row takes the next one's episode
		next.setEpisode(cell(16).getmEpisdeManager().getAudio());
		old.setDownloadOnProgress(true, true); // the old episode's download starts elsewhere
		// The row now holds 17's episode, so progress on 18's old episode must leave its button
		// reading Download.
		assertEquals(home.getString(R.string.Download), ((Button) row.getView().findViewById(R.id.download_btn)).getText().toString());
		moved.setDownloadOnProgress(true, true);
		// Progress on the newly assigned episode does reach the row and switches its button to
		// stop.
		assertEquals(home.getString(R.string.stop), ((Button) row.getView().findViewById(R.id.download_btn)).getText().toString());
		// Clearing the row's episode is the last step, and nothing is asserted after it; the test
		// fails only if this call throws.
		row.setEpisode(null);
	}

	@Test
	public void downloadsScreenTabsDeleteOneDeleteAllStopAll() throws Exception {
		startOnFeed();
		download(18);
		download(17);
		// Both paths are read while the feed rows are shown, because the files are checked later
		// from the downloads screen.
		String path18 = localPath(18), path17 = localPath(17);
		whileServerWaits(() -> {
			// 16 is started while the server is held, so it stays in the in-progress tab while the
			// screen is checked.
			downloadButton(16).performClick();
			tapMenuItem(R.id.item_three);
			assertTrue(contentFragment() instanceof DownloadsFragment);
			ListView list = ((DownloadsFragment) contentFragment())._listView;
			// The downloads screen opens on the finished tab, which lists the two completed
			// downloads as 18 then 17.
			assertEquals(Arrays.asList(18, 17), rowIds(list));
			tap(R.string.OnProgressDownload);
			assertEquals(Arrays.asList(16), rowIds(list));
			menu(0); // stop all
			// Stop all empties the in-progress tab while the server is still held, so 16 never
			// completes.
			assertEquals(Collections.emptyList(), rowIds(list));
		});
		// The list is read again after the lock is released; the downloads fragment is expected to
		// still be shown.
		ListView list = ((DownloadsFragment) contentFragment())._listView;
		tap(R.string.Downloaded);
		menu(2); // edit
		View remove = cell(18).getView().findViewById(R.id.img_remove_episodeCell);
		// The remove icon is visible only in edit mode; isShown also requires its parents to be
		// visible.
		assertTrue(remove.isShown());
		remove.performClick();
		confirm();
		assertEquals(Arrays.asList(17), rowIds(list));
		// Confirming the removal deletes the file on disk as well as the row.
		assertFalse(new File(path18).exists());
		menu(1); // delete all
		confirm();
		assertEquals(Collections.emptyList(), rowIds(list));
		assertFalse(new File(path17).exists());
		// Delete all also empties the database's download list, not only the screen.
		assertEquals(Collections.emptyList(), storedDownloads());

		// back on the feed, the stopped download can start again
		home.onBackPressed();
		// Waits for the feed rows to be rebuilt before row 16 is read.
		waitFor(() -> cell(16) != null);
		// The download stopped earlier left no Done or stop state behind, so the row offers
		// Download again.
		assertEquals(home.getString(R.string.Download), downloadButton(16).getText().toString());
	}
}
