/*
 * Robolectric tests for playing episodes: listening from a feed row, queueing, the player
 * controls, restoring the queue after a restart, listening reports sent to the server, and
 * playback errors. startFeed registers each served audio file with ShadowMediaPlayer as a track of
 * TRACK_MS, so playback progresses as the Robolectric clock is idled. broken() gives a source that
 * fails 50 ms in, which lets the error tests trigger the local-file and streaming dialogs. tap,
 * touch and drag drive the player views the way a finger would. waitStill only runs looper tasks
 * that are already due, while idleFor is what the tests use to let track time pass.
 */
package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.selrario.menassah.customCells.EpisodeCell;
import com.selrario.menassah.customviews.Flip3dAnimation;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlayer.PlayerState;

import com.sun.net.httpserver.HttpServer;
import playerFragment.PlayerFragment;
import raldebex.DataTypes.Episode;

/** Issue 10, jobs 1-4: listening from an episode row, the queue button, the player, playback errors. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {

	/**
	 * Length of every registered media, 20000 ms; idling this long runs a track to its end.
	 */
	static final int TRACK_MS = 20000;

	@Test
	public void listenNowPlaysOutsideTheQueueThenTheQueueComesBack() throws Exception {
		startFeed();
		// 18 goes into the queue first, then 17 is played directly, outside the queue.
		click(cell(18), R.id.add_playlist_btn);
		click(cell(17), R.id.listen_btn);
		idleFor(100);
		assertPlaying(cell(17));
		// Listening to 17 leaves only 18 in the queue.
		assertEquals(1, player().getPlaylist().getItems().size());
		// Once 17's full length has passed, the player goes on to the queued 18.
		idleFor(TRACK_MS);
		assertPlaying(cell(18));
	}

	@Test
	public void addToQueueKeepsTheEpisodeAndFlipsThePlaylistButton() throws Exception {
		startFeed();
		click(cell(18), R.id.add_playlist_btn);
		// The row's add button is disabled once its episode is queued.
		assertFalse(cell(18).getView().findViewById(R.id.add_playlist_btn).isEnabled());
		assertTrue(home.findViewById(R.id.btnPlaylist_mediaplayer).getAnimation() instanceof Flip3dAnimation);
		int id = episode(18).ID;
		// The episode sits first both in the in-memory playlist and in the playlist stored in the
		// database.
		assertEquals(id, player().getPlaylist().getItems().get(0).ID);
		assertEquals(id, db().loadPlaylist().get(0).ID);
	}

	@Test
	public void playerControlsPlayPauseSkipSeekAndPauseForCalls() throws Exception {
		startFeed();
		click(cell(18), R.id.add_playlist_btn);
		click(cell(17), R.id.add_playlist_btn);
		View play = home.findViewById(R.id.btnPlay_mediaplayer);
		View next = home.findViewById(R.id.btnFastF_mediaplayer);
		// Play starts the queue at its first item, 18; the next two clicks pause it and resume it.
		play.performClick();
		idleFor(100);
		assertPlaying(cell(18));
		play.performClick();
		assertEquals(PlayerState.Pause, player().getState());
		play.performClick();
		assertEquals(PlayerState.Playing, player().getState());
		// A short press on next moves to 17, and on previous back to 18.
		tap(R.id.btnFastF_mediaplayer);
		assertPlaying(cell(17));
		tap(R.id.btnFastB_mediaplayer);
		assertPlaying(cell(18));
		// hold next: after a second it seeks 3 s forward every half second
		int before = player().getProgress();
		touch(next, MotionEvent.ACTION_DOWN);
		// Polled with waitStill, so reaching the mark comes from the held button's seeking and not
		// from playback time passing.
		waitStill(() -> player().getProgress() >= before + 3000);
		touch(next, MotionEvent.ACTION_UP);
		// Lifting the finger ends fast forward, and the long press did not skip to another track.
		assertFalse(player().isFastForwarding());
		assertPlaying(cell(18));
		// the seek bar works in percent; the progress text follows
		drag(50);
		// 50% of a 20000 ms track is 10000 ms, which the progress text shows as 00:10.
		waitStill(() -> text(R.id.txtStartDuration_mediaplayer).equals("00:10"));
		// an incoming call pauses, the end of the call resumes
		TelephonyManager tm = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		// The TelephonyManager shadow pushes the call state to the app's phone-state listener.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idleFor(10);
		assertEquals(PlayerState.Pause, player().getState());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idleFor(10);
		assertEquals(PlayerState.Playing, player().getState());
	}

	@Test
	public void queueIndexAndPlaylistNameComeBackAtTheNextStart() throws Exception {
		startFeed();
		click(cell(18), R.id.add_playlist_btn);
		click(cell(17), R.id.add_playlist_btn);
		String second = episode(17).Title;
		home.findViewById(R.id.btnPlay_mediaplayer).performClick();
		idleFor(100);
		tap(R.id.btnFastF_mediaplayer);
		// as loading a saved list leaves them
		db().savePlaylistID(1);
		db().savePlaylistName("Trips");
		// Stops the player, destroys the activity and clears both static instances, so startHome
		// rebuilds everything from the database.
		player().stopPlaying();
		controller.pause().stop().destroy();
		setStatic(MPCPlayer.class, "_episodesPlayer", null);
		Home.sharedActivity = null;
		startHome();
		// The restart resumes at the second episode, the queue index reached before the restart,
		// not at the first.
		assertTrue(text(R.id.txtEpisodeName_mediaPlayer).startsWith(second));
		assertEquals(2, player().getPlaylist().getItems().size());
		home.findViewById(R.id.btnPlaylist_mediaplayer).performClick();
		idleFor(100);
		// Opening the playlist shows the restored name as the title.
		assertEquals("Trips", home.getTitleString());
	}

	@Test
	public void listeningReportsReachTheServerAndAFailedOneIsSentLater() throws Exception {
		final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
		// A local HTTP server on a free port records each request path and answers every request
		// with a success JSON body.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", ex -> {
			hits.add(ex.getRequestURI().getPath());
			byte[] body = "{\"result\":\"success\",\"message\":\"ok\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		recorder.start();
		try {
			startFeed();
			int id = episode(18).ID;
			View play = home.findViewById(R.id.btnPlay_mediaplayer);
			// The host is switched only after the feed has loaded, so only requests made from here
			// on reach the recorder.
			System.setProperty("menassah.api.host", "http://127.0.0.1:" + recorder.getAddress().getPort());
			click(cell(18), R.id.listen_btn);
			// After three seconds of play, the start report reaches the recorder as
			// /episodeplay/<id>/.
			idleFor(3000);
			waitFor(() -> hits.toString().contains("/episodeplay/" + id + "/"));
			// paused while the server cannot be reached: kept in the database
			System.setProperty("menassah.api.host", unreachableHost());
			play.performClick();
			waitFor(() -> "TRACKPAUSED".equals(db().LoadPlayingReport().status));
			// A pause at second 3 that cannot be sent is kept in the database with status
			// TRACKPAUSED and seconds 3.
			assertEquals(3, db().LoadPlayingReport().seconds);
			// back online: the report at second 15 goes out, then the kept one
			System.setProperty("menassah.api.host", "http://127.0.0.1:" + recorder.getAddress().getPort());
			play.performClick();
			// 75% of 20 s is 15 s, so the next playing report carries second 15.
			drag(75);
			waitStill(() -> hits.toString().contains("/episodeplaying/" + id + "/15/"));
			// After that, the kept pause report for second 3 goes out, and its stored row then
			// reads episode id 0.
			waitFor(() -> hits.toString().contains("/episodepaused/" + id + "/3/"));
			assertEquals(0, db().LoadPlayingReport().episodeID);
			// Running the rest of the track ends it and produces the played report.
			idleFor(TRACK_MS);
			waitFor(() -> hits.toString().contains("/episodeplayed/" + id + "/"));
		} finally {
			// The recorder is stopped even when an assertion fails.
			recorder.stop(0);
		}
	}

	@Test
	public void aFailingLocalFileOffersSkipOrStreamAndTheRememberedChoiceApplies() throws Exception {
		// the two newest episodes were downloaded earlier, and the device cannot play those files
		for (int id = 17; id <= 18; id++) {
			Episode ep = new Episode();
			ep.ID = id;
			// Each file is stored as a download, and its path is registered with broken media
			// info, so playing it fails 50 ms in.
			ep.setLocalPath(RuntimeEnvironment.getApplication().getFilesDir() + "/" + id + ".men", false);
			db().saveToDownloads(ep);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ep.getLocalPath()), broken());
		}
		startFeed();
		click(cell(18), R.id.add_playlist_btn);
		click(cell(17), R.id.add_playlist_btn);
		home.findViewById(R.id.btnPlay_mediaplayer).performClick();
		idleFor(100);
		// The failing local file opens a dialog that offers to skip or to stream.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.chkBox_dialogPlayer)).setChecked(true);
		// The checkbox remembers the choice, and the negative button streams, as 18 then plays.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertPlaying(cell(18));
		// the next local file fails too: the remembered choice streams it without asking
		tap(R.id.btnFastF_mediaplayer);
		assertPlaying(cell(17));
		// The latest dialog is still the first one, so no new dialog was shown for 17.
		assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailingStreamSaysSoAndStops() throws Exception {
		startFeed();
		// Only the remote URL fails here; 18 has no local file in this test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode(18).Remote_Path), broken());
		click(cell(18), R.id.listen_btn);
		idleFor(100);
		assertEquals(home.getString(R.string.ErrorStreamingFile), dialogText());
		assertEquals(PlayerState.Stopped, player().getState());
	}

	/** A stream that cannot even be opened is reported as a failed stream, and the player stops. */
	@Test
	public void aStreamThatCannotBeOpenedSaysSoAndStops() throws Exception {
		startFeed();
		// addException makes setting this URL as the data source throw an IOException, so the
		// stream fails before any playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource(episode(18).Remote_Path), new IOException("unreachable"));
		click(cell(18), R.id.listen_btn);
		idleFor(100);
		assertEquals(home.getString(R.string.ErrorStreamingFile), dialogText());
		assertEquals(PlayerState.Stopped, player().getState());
	}

	// ---- helpers

	private static ShadowMediaPlayer.MediaInfo broken() {
		// A 20 s track that raises MEDIA_ERROR_UNKNOWN at 50 ms.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0);
		info.scheduleErrorAtOffset(50, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		return info;
	}

	/** Runs what is due on the main looper until the condition holds, without moving the clock. */
	private static void waitStill(Callable<Boolean> condition) throws Exception {
		// Allows ten seconds of real time, then fails with "timed out waiting".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// The sleep lets background threads run; idle then runs only main-looper tasks that
			// are already due.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void startFeed() throws Exception {
		// Registers the three served audio files as playable tracks of TRACK_MS, so the feed's
		// episodes can be prepared and played.
		for (String f : new String[] { "tone_1s.wav", "tone_2s.wav", "silence_1s.wav" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fileUrl(f)), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
		startReturning();
		// The content fragment must be the global feed, and it must report that it has loaded.
		waitFor(() -> ((GlobalFeedFragment) contentFragment()).IsLoaded());
		idleFor(100);
	}

	private String fileUrl(String name) {
		return "http://127.0.0.1:" + server.getPort() + "/files/" + name;
	}

	private static void click(EpisodeCell cell, int id) {
		cell.getView().findViewById(id).performClick();
	}

	private static void touch(View v, int action) {
		// The event is at time 0 and position (0, 0); only the action matters to the buttons
		// pressed here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** A short press on next or previous. */
	private void tap(int id) {
		// Down then up at once is a short press, unlike the held press in the controls test.
		touch(home.findViewById(id), MotionEvent.ACTION_DOWN);
		touch(home.findViewById(id), MotionEvent.ACTION_UP);
		idleFor(100);
	}

	/** Drags the player's seek bar to percent, as the SeekBar reports a drag to its listener. */
	private void drag(int percent) {
		PlayerFragment pf = (PlayerFragment) home.getSupportFragmentManager().findFragmentByTag("PLAYER_FRAGMENT");
		SeekBar seek = (SeekBar) home.findViewById(R.id.seekBar_mediaplayer);
		// Wraps setProgress in the fragment's start and stop tracking callbacks, the sequence a
		// user drag produces.
		pf.onStartTrackingTouch(seek);
		seek.setProgress(percent);
		pf.onStopTrackingTouch(seek);
		idleFor(10);
	}

	private Episode episode(int id) {
		return cell(id).getmEpisdeManager().getAudio();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static MPCPlayer player() {
		return MPCPlayer.getEpisodesPlayer();
	}

	private void assertPlaying(EpisodeCell cell) {
		assertEquals(PlayerState.Playing, player().getState());
		// A prefix check: the title text must start with the cell's episode title and may have
		// more text after it.
		assertTrue(text(R.id.txtEpisodeName_mediaPlayer).startsWith(cell.getmEpisdeManager().getAudio().Title));
	}
}
