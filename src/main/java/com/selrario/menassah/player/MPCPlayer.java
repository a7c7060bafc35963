/*
 * Drives an Android MediaPlayer through a queue of AudioBase tracks, moving between Loading,
 * Playing, Pause and Stopped and reporting each change and the progress to one player listener.
 * Playback runs from play() to MPStarting, which prepares the current track from its local path or
 * its remote path; onPrepared then starts it, and onCompletion reports the finished item and moves
 * on. Two queue fields are shared across the class. While a single track plays outside the queue,
 * _playlist holds a one-item queue and _secondaryPlaylist keeps the main one, which getPlaylist
 * returns for editing. Only the shared episodes player writes queue changes to SettingsDB, and a
 * failed local file is handled by a saved choice.
 */
package com.selrario.menassah.player;

import DB.SettingsDB;

import Font.Farsi;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.selrario.menassah.Dialogs.AudioErrorDialog;
import com.selrario.menassah.Home;
import com.selrario.menassah.R;
import com.selrario.menassah.customviews.MPCProgressView;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import raldebex.DataTypes.AudioBase;
import raldebex.DataTypes.Comment;
import raldebex.DataTypes.Episode;
import raldebex.DataTypes.Playlist;
import raldebex.Managers.Classes.CommentManager;
import raldebex.Managers.Classes.DownloadsManager;
import raldebex.Managers.Classes.EpisodeManager;

/**
 * Each MediaPlayer this class creates gets this object as its prepared, buffering, error,
 * completion and seek listener.
 */
public class MPCPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener {

	/**
	 * AddPlaying is never set in this class; setState only moves among the other four values.
	 */
	public static enum PlayerState {
		Loading, Playing, Stopped, Pause, AddPlaying
	};

	/**
	 * Saved answer for a failed local file, read in localPlayError: None asks the user each time,
	 * Stream drops the local path and plays remotely, and Skip moves to the next track.
	 */
	public static enum OnErrorOptions {
		None, Stream, Skip
	};

	/**
	 * The queue that is actually playing; getNowPlaying, play, next and previous read it directly.
	 */
	protected MPCPlaylist _playlist;
	/**
	 * Non-null only while a track chosen outside the queue plays; it then holds the user's main
	 * queue until switchBackToPlaylist restores it.
	 */
	protected MPCPlaylist _secondaryPlaylist;
	private MediaPlayer _player;
	private boolean _autoUpdateProgress;
	private PlayerState _State;
	private IMPCPlayerListener _playerListener;
	/**
	 * Periodic progress reporter, running only while playing with auto update on and a listener
	 * set.
	 */
	private Timer _progressTimer;
	/**
	 * Shared by fast forward and fast backward, so starting one cancels the other, and both
	 * is-methods read this same field.
	 */
	private Timer _ffTimer;
	/**
	 * Lazily created shared instance; only this instance persists queue edits to SettingsDB.
	 */
	private  static MPCPlayer _episodesPlayer;
	/**
	 * One-shot 1000 ms delay before a held seek begins repeating.
	 */
	protected Timer startTimer;
	/**
	 * Only stored and returned in this class.
	 */
	boolean isinterepted = false;
	
	/**
	 * The first call also runs loadFromDB, so every later call gets the restored queue.
	 */
	public static MPCPlayer getEpisodesPlayer(){
		if (_episodesPlayer == null)
		{
			_episodesPlayer  = new MPCPlayer();
			_episodesPlayer.loadFromDB();
		}
		return _episodesPlayer;
	}
	
	
	/**
	 * Rebuilds the saved queue with addItem rather than add, so loading writes nothing back to the
	 * database and does not change the episodes' on-playlist flags.
	 */
	public void loadFromDB() {
		SettingsDB db = new SettingsDB(Home.sharedActivity);
		List<Episode> ps = db.loadPlaylist();
		Playlist playlist = new Playlist();
		playlist.player = this;
		this._playlist = playlist;
		for (AudioBase audioBase:ps) {
			// Both branches append, because on an empty list the end position is 0; items keep the
			// order that loadPlaylist returns.
			if (this.getPlaylist().getItems() == null || this.getPlaylist().getItems().size() ==0 ) {
				this.getPlaylist().addItem(0 ,audioBase );
							
			} else{
				this.getPlaylist().addItem(this.getPlaylist().getItems().size() ,audioBase );
			}
		}
		
		// A saved index is applied only when the queue has items; a value of -1 or below keeps the
		// playlist's own starting index.
		int index = db.loadPlaylistIndex();
		if (index>-1 && this.getPlaylist().hasItems())
				this.getPlaylist().setIndex(index);
			
		// The ID and name are restored only when an ID was saved; otherwise the new Playlist keeps
		// its defaults.
		int id = db.loadPlaylistID();
		if (id>-1)
		{
			playlist.setID(id);
			playlist.Name = db.loadPlaylistName();
		}

	}
	
	public MPCPlayer() {
		this.setState(PlayerState.Stopped);

	}

	public boolean isIsinterepted() {
		return isinterepted;
	}

	/**
	 * Replaces the stored queue as a whole: all rows are deleted, then each episode is written
	 * with its position, so three episodes get 0, 1 and 2. Nothing happens without the shared
	 * activity, and only the items returned by getEpisodes are written.
	 */
	public void saveAllToDatabase() {
		
	
		if (Home.sharedActivity != null){
		SettingsDB db = new SettingsDB(Home.sharedActivity);
		db.deleteAllFromPlaylist();
		if (this.getPlaylist() != null && this.getPlaylist().getEpisodesCount()!=0){
			List<Episode> episodes = this.getPlaylist().getEpisodes();
			for (int i = 0; i< episodes.size(); ++i)
			{
				db.saveToPlaylist(episodes.get(i), i);
			}
		}

		
		}
	}

	public void setIsinterepted(boolean isinterepted) {
		this.isinterepted = isinterepted;

	}

	/**
	 * Setting the same object again does nothing. Otherwise playback stops and the old queue is
	 * cleared; for the episodes player this also empties the database and unflags its episodes.
	 * Any detour queue is then dropped before the new queue takes over.
	 */
	public void setPlaylist(MPCPlaylist playlist) {
		if (this.getPlaylist() != playlist) {
			this.stopPlaying();
			// The old queue's listener is carried over, so the UI keeps getting queue events.
			IMPCPlaylistListener playlistListener = null;
			if (this.getPlaylist() != null) {
				playlistListener = this.getPlaylist().playlistListener;
			}
			this.clearPlaylist();
			this._playlist = null;
			this._secondaryPlaylist = null;
			this._playlist = playlist;
			this._playlist.player = this;
			this._playlist.playlistListener = playlistListener;
			List<AudioBase> tracks = this._playlist.getItems();
			// Items are copied out, the new queue is emptied, and the items are re-added through
			// add. Duplicates are therefore dropped, and on the episodes player each item is saved
			// with its position and flagged as on the playlist.
			List<AudioBase> ntracks = new ArrayList<AudioBase>();
			if (tracks != null) {
				for (int j = 0; j < tracks.size(); ++j) {
					ntracks.add(j, tracks.get(j));
				}
				this._playlist.clear();
				if (ntracks != null) {
					this.addAllToPlaylist(ntracks);
				}
			}

			// Only a Playlist has an ID and name to remember, and only the episodes player saves
			// them.
			if (playlist instanceof Playlist && MPCPlayer.getEpisodesPlayer() == this) {
				SettingsDB db = new SettingsDB(Home.sharedActivity); 
				db.savePlaylistID(((Playlist) playlist).getID());
				db.savePlaylistName(((Playlist) playlist).Name);
			}
		}
	}

	/**
	 * Starts a download for each episode in the editable queue, each with its own new progress
	 * view.
	 */
	public void downloadAllList() {
		if (this.getPlaylist().hasItems()){
			List<Episode> episodes = this.getPlaylist().getEpisodes();
			for (Episode ep:episodes) {
				DownloadsManager.sharedManager.download(ep,new MPCProgressView(Home.sharedActivity));
			}
	
		}
		
	}
	
	/**
	 * Matches by ID, so a separate Episode object for the same item counts as present; non-Episode
	 * items never match.
	 */
	public boolean getIsEpisodeOnPlaylist(Episode episode) {
		List<AudioBase> ps = this.getPlaylist().getItems();
		if (ps !=null)
			for (AudioBase audio:ps) {
				if (audio instanceof Episode && ((Episode)audio).ID == episode.ID)
					return true;
			}
		return false;
	}
	
	/**
	 * During a detour the main queue is returned, so edits reach the user's list rather than the
	 * one-item queue that is playing.
	 */
	public MPCPlaylist getPlaylist() {
		return _secondaryPlaylist == null ? _playlist : _secondaryPlaylist;
	}

	/**
	 * Reads the playing queue, so during a detour this is the single track, not the main queue's
	 * current item.
	 */
	public AudioBase getNowPlaying() {
		return _playlist.hasItems() ? _playlist.GetCurrent() : null;
	}

	public boolean isPlayingFromPlaylist() {
		return _secondaryPlaylist == null;
	}

	/**
	 * When fromPlaylist is true, Track is selected in the main queue by indexOf, after restoring
	 * that queue if a detour was active; a track that is not found leaves the index unchanged.
	 * When it is false, a detour starts with a one-item queue. Any running player is stopped
	 * first, so play() prepares the chosen track fresh.
	 */
	public void PlayThis(AudioBase Track, boolean fromPlaylist) {

		if (this.getState() != PlayerState.Stopped)
			this.stopPlaying();
		if (fromPlaylist && this.getPlaylist().hasItems()) {
			if (!isPlayingFromPlaylist())
				switchBackToPlaylist(false);
			List<AudioBase> tracks = this._playlist.getItems();
			int i = tracks.indexOf(Track);

			if (i >= 0 && i < tracks.size())
				this._playlist.setIndex(i);

		} 
		else if (!fromPlaylist) {
			// The main queue is saved only on the first detour; a second track from outside the
			// queue replaces the one-item queue and keeps the stored main queue.
			if (_secondaryPlaylist == null)
				_secondaryPlaylist = _playlist;
			_playlist = new MPCPlaylist();
			if (_secondaryPlaylist != null) {
				// The temporary queue takes over the main queue's listener and player, so events
				// and callbacks keep reaching them.
				_playlist.playlistListener = _secondaryPlaylist.playlistListener;
				_playlist.player = _secondaryPlaylist.player;
				
			}
			_playlist.addItem(Track);
			
		}
		this.play();
	}

	/**
	 * Does nothing unless a detour is active. The listener and player are copied back before the
	 * swap, and the listener is told the restored index. _secondaryPlaylist is cleared last, so
	 * getPlaylist and _playlist again point at one queue.
	 */
	public void switchBackToPlaylist(boolean play) {
	
		if (_secondaryPlaylist != null) {
			if (this.getState() != PlayerState.Stopped)
				this.stopPlaying();
			_secondaryPlaylist.playlistListener = _playlist.playlistListener;
			_secondaryPlaylist.player = _playlist.player;
			_playlist = _secondaryPlaylist;
			
			if (this.getPlaylist().playlistListener != null) {
				this.getPlaylist().playlistListener
						.playlistIndexChanged(this.getPlaylist()
								.getCurrentIndex());
			}
			if (play)
				this.play();
			_secondaryPlaylist = null;
		}
	}

	/**
	 * Notifies only on a real change. With auto update and a listener set, entering Playing starts
	 * the progress timer and any other state stops it; going from Playing to Pause, for example,
	 * ends the 500 ms reports.
	 */
	private void setState(PlayerState state) {
		if (_State != state) {
			_State = state;
			if (this._playerListener != null) {
				this._playerListener.playerStateChanged(state);
			}

			if (this.getAutoUpdateProgress() && state == PlayerState.Playing
					&& this._playerListener != null) {
				this.initPlayerListenerTasks();
			} else if (this.getAutoUpdateProgress()
					&& state != PlayerState.Playing
					&& this._playerListener != null) {
				this.releasePlayerListenerTasks();
			}
		}
	}

	/**
	 * Pushes a full snapshot of player and queue state to both listeners, so they get the current
	 * values without waiting for a change.
	 */
	public void updateListener() {
		if (this.getPlayerListener() != null) {
			IMPCPlayerListener listener = this.getPlayerListener();
			listener.playerStateChanged(getState());
			listener.playerSetProgress(getProgress());
		}
		if (_playlist != null && _playlist.playlistListener != null) {
			IMPCPlaylistListener listener = _playlist.playlistListener;
			listener.playlistHasItemsChanged(_playlist.hasItems());
			listener.playlistHasNextChanged(_playlist.hasNext());
			listener.playlistHasPreviousChanged(_playlist.hasPrevious());
			listener.playlistIndexChanged(_playlist.getCurrentIndex());
		}
	}

	public IMPCPlayerListener getPlayerListener() {
		return this._playerListener;
	}

	/**
	 * A listener that also implements the playlist interface becomes the playing queue's listener
	 * too, even when the same listener is set again.
	 */
	public void setPlayerListener(IMPCPlayerListener listener) {
		if (this._playerListener != listener) {
			this._playerListener = listener;
			if (listener == null) {
				// Clearing the listener cancels the timer whatever the auto update setting is.
				this.releasePlayerListenerTasks();
			} else if (this.getAutoUpdateProgress()) {
				this.initPlayerListenerTasks();
			}
		}
		if (listener instanceof IMPCPlaylistListener && this._playlist != null) {
			this._playlist.playlistListener = (IMPCPlaylistListener) listener;
		}
	}

	private void releasePlayerListenerTasks() {
		if (this._progressTimer != null) {
			this._progressTimer.cancel();
			this._progressTimer = null;
		}
	}

	/**
	 * Reports progress every 500 ms after a first 500 ms delay; the task runs on the Timer's own
	 * thread, so playerSetProgress is called off the main thread.
	 */
	private void initPlayerListenerTasks() {
		if (this._progressTimer != null) {
			this.releasePlayerListenerTasks();
		}
		this._progressTimer = new Timer();

		this._progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (_playerListener != null) {
					_playerListener.playerSetProgress(getProgress());
				}
			}
		}, 500, 500);

	}

	/**
	 * A change drops any running timer; the timer is restarted only when auto update is turned on
	 * while a listener is set and the state is Playing.
	 */
	public void setAutoUpdateProgress(boolean value) {
		if (this._autoUpdateProgress != value) {
			this._autoUpdateProgress = value;

			if (this._progressTimer != null) {
				this._progressTimer.cancel();
				this._progressTimer = null;
			}

			if (value && this._playerListener != null
					&& this.getState() == PlayerState.Playing) {
				this.initPlayerListenerTasks();
			}
		}
	}

	public boolean getAutoUpdateProgress() {
		return this._autoUpdateProgress;
	}

	public PlayerState getState() {
		return this._State;
	}

	/**
	 * Without a player, a new one is prepared for the current track; an existing player that is
	 * not playing, such as a paused one, is resumed. An empty or missing queue makes this a no-op.
	 */
	public void play() {
		if (_playlist != null && _playlist.hasItems()) {
			if (_player == null)
				MPStarting(_playlist.GetCurrent());
			else 
			
			if (!_player.isPlaying())
				this.resume();
		}
	}

	private void resume() {
		_player.start();
		setState(PlayerState.Playing);
	}

	public void pause() {
		_player.pause();
		setState(PlayerState.Pause);
	}

	/**
	 * Releases the MediaPlayer and drops the reference, so the next play() builds a fresh player
	 * from the current queue item. Stopped is set even when no player existed.
	 */
	public void stopPlaying() {
		if (_player != null) {
			_player.stop();
			_player.release();
			_player = null;
		}
		if (this.getAutoUpdateProgress() && this._playerListener != null) {
			this.releasePlayerListenerTasks();
		}
		setState(PlayerState.Stopped);
	}

	/**
	 * The source comes from _playlist's current item, and a local path takes precedence over
	 * Remote_Path.
	 */
	private void MPStarting(AudioBase aBase) {

		try {
			_player = new MediaPlayer();
			if (this._playlist != null && _playlist.GetCurrent() != null) {
				if (_playlist.GetCurrent() != null) {
					if (_playlist.GetCurrent().getLocalPath() != null) {
						_player.setDataSource(_playlist.GetCurrent()
								.getLocalPath());

					} else {
						_player.setDataSource(_playlist.GetCurrent().Remote_Path);
					}
					
					_player.setOnPreparedListener(this);
					_player.setOnCompletionListener(this);
					_player.setOnBufferingUpdateListener(this);
					_player.setOnSeekCompleteListener(this);
					_player.setOnErrorListener(this);
					// Preparation is asynchronous: the state shows Loading until onPrepared starts
					// playback, and a failure arrives at onError instead.
					_player.prepareAsync();
					this.setState(PlayerState.Loading);

				}

			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// The track cannot be opened: reported as the player reports a failed track.
			onError(_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			// Only logged; onError is not called here, so the state is left unchanged.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			onError(_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

	}

	/**
	 * Stops before anything else, so at the end of the queue the player stays Stopped and the
	 * index is unchanged.
	 */
	public void next() {

		this.stopPlaying();

		if (this._playlist.hasNext()) {
			this._playlist.Next();
			this.MPStarting(this._playlist.GetCurrent());
		}
	}

	/**
	 * At the start of the queue nothing happens, and the current track keeps playing.
	 */
	public void previous() {

		if (this._playlist.hasPrevious()) {
			this.stopPlaying();
			this._playlist.previous();
			this.MPStarting(this._playlist.GetCurrent());
		}
	}

	/**
	 * Appends at the end; on an empty list the end is index 0, so both branches do the same. A
	 * missing queue is first replaced by a new Playlist through setPlaylist.
	 */
	public void add(AudioBase aBase) {
		if (this.getPlaylist() == null)
		{
			this.setPlaylist(new Playlist())	;
			
		}
		{
				if (this.getPlaylist().getItems() == null || this.getPlaylist().getItems().size() ==0 ) 
					this.add(0 ,aBase );
				else	
		    	this.add(this.getPlaylist().getItems().size() ,aBase );

			
		}
	}

	/**
	 * An item the queue already contains is ignored. Otherwise it is inserted at index and the
	 * Playlist is marked unsaved. On the episodes player, an Episode is also saved to the database
	 * at that index and flagged as on the playlist.
	 */
	public void add(int index,AudioBase aBase) {
		if (this.getPlaylist() == null)
		{
			this.setPlaylist(new Playlist())	;
			
		}
		if (!this.getPlaylist().contains(aBase)){
			this.getPlaylist().addItem(index ,aBase );
				if (this.getPlaylist() instanceof Playlist)
					((Playlist)this.getPlaylist()).setSaved(false);

			if (aBase instanceof Episode && this == MPCPlayer.getEpisodesPlayer() )
    		{
					SettingsDB db = new SettingsDB(Home.sharedActivity);
					db.saveToPlaylist((Episode)aBase, index);
					((Episode) aBase).setOnPlaylist(true,true);									
		    }
		}
	
		
	
	}
	

	public void addAllToPlaylist(List<AudioBase> tracks) {
		if (tracks != null) {
			for (AudioBase audioBase : tracks) {
				this.add(audioBase);
			}
		}
	}

	/**
	 * Works on the playing queue by index and stops playback when the removed item is the current
	 * track; it changes neither the database nor the episode flag.
	 */
	public void deleteFromList(int trackIndex) {
		if (_playlist.getCurrentIndex() == trackIndex)
			stopPlaying();
		_playlist.deleteTrack(trackIndex);
	}

	/**
	 * Turns the index in the editable queue into a track, then removes by ID, which deletes the
	 * first item with that ID.
	 */
	public void removeFromList(int index) {

		if (this.getPlaylist().hasItems()) {
			AudioBase track = this.getPlaylist().getItems().get(index);
			removeFromList(track);
		}
	}

	/**
	 * Removes only the first item whose ID matches, so a later item with the same ID stays. On the
	 * episodes player an Episode is also unflagged and deleted from the database.
	 */
	public void removeFromList(AudioBase track) {
		int i = 0;
		while (i < this.getPlaylist().getItems().size()) {
			AudioBase t = this.getPlaylist().getItems().get(i);

			if (t.ID == track.ID) {
				this.getPlaylist().deleteTrack(i);
				if (this.getPlaylist()  instanceof Playlist)
					((Playlist)this.getPlaylist()).setSaved(false);

	    		if (track instanceof Episode && this == MPCPlayer.getEpisodesPlayer() )
	    		{
			    	((Episode)track).setOnPlaylist(false,true);
					SettingsDB db = new SettingsDB(Home.sharedActivity);
					db.deleteFromPlaylist((Episode)track);
					if (this.getPlaylist()  instanceof Playlist)
						((Playlist)this.getPlaylist()).setSaved(false);
	    			
				}
				break;
			}
			++i;
		}
	}

	/**
	 * Unflags each episode and empties the editable queue; for the episodes player it also deletes
	 * all stored rows, even when there was no queue.
	 */
	public void clearPlaylist() {
		if (this.getPlaylist() != null)
		{

			List<Episode> episodes = this.getPlaylist().getEpisodes();
			
			for (Episode episode : episodes) {
				episode.setOnPlaylist(false,true);
			}
			this.getPlaylist().clear();
		}
		
	
		if (MPCPlayer.getEpisodesPlayer() == this)
		{
	   		SettingsDB db = new SettingsDB(Home.sharedActivity);
			db.deleteAllFromPlaylist();
			if (this.getPlaylist()  instanceof Playlist)
				((Playlist)this.getPlaylist()).setSaved(false);
		}
		
	}

	/**
	 * A target at or past the duration is ignored; for example, 90000 on a 90000 ms track does
	 * nothing.
	 */
	public void seekTo(int timeMilisecond) {

		if (timeMilisecond < _player.getDuration())
			_player.seekTo(timeMilisecond);
	}

	/**
	 * Converts a percentage to milliseconds, so 25 percent of 200000 ms is 50000. The state stays
	 * Loading until onSeekComplete sets it again.
	 */
	public void setProgress(int percent) {
		if (this._player != null) {
			int duration = this._player.getDuration();
			int value = duration * percent / 100;
			this._player.seekTo(value);
			this.setState(PlayerState.Loading);
		}
	}
    /**
     * Formats milliseconds as mm:ss, so 125000 gives 2 minutes and 5 seconds, shown as 02:05.
     * Minutes wrap at 60, so 3725000 also gives 02:05.
     */
    public static String stringFromTime(int progressTime)
    {
        int seconds =(progressTime / 1000) % 60 ;
        int minutes =((progressTime / (60000)) % 60);
       
        StringBuilder stringBuilder = new StringBuilder();
        if (minutes<10)
        	stringBuilder.append("0");
        stringBuilder.append(minutes+":");
        
        if (seconds<10)
        	stringBuilder.append("0");
        
        stringBuilder.append(seconds);
        return stringBuilder.toString();
        
    	
    }

	/**
	 * Returns the position only when a player exists, the state is not Stopped, and the player is
	 * playing or past Loading; any exception while reading gives 0.
	 */
	public int getProgress() {
		try {
			if (this._player != null
					&& (this._player.isPlaying() || this.getState() != PlayerState.Loading) && this.getState() != PlayerState.Stopped)
				return this._player.getCurrentPosition();
		} catch (Exception e) {
		}
		
		return 0;
	}

	/**
	 * Uses the same mm:ss format as stringFromTime, but gives 00:00 while Loading or Stopped, or
	 * when there is no player.
	 */
	public String getProgressString() {
		if (this._player != null && this.getState() != PlayerState.Loading && this.getState() != PlayerState.Stopped) {
			int progressTime = this._player.getCurrentPosition();
		    int seconds =(progressTime / 1000) % 60 ;
		    int minutes =((progressTime / (60000)) % 60);
		    StringBuilder stringBuilder = new StringBuilder();
            if (minutes<10)
        	stringBuilder.append("0");
            stringBuilder.append(minutes+":");
            if (seconds<10)
            	stringBuilder.append("0");
        
            stringBuilder.append(seconds);
            return stringBuilder.toString();
		}
    	return "00:00";
	}

	/**
	 * Gives 0 whenever the player is not playing, including while paused.
	 */
	public int getDuration() {
		return this._player != null && this._player.isPlaying() ? this._player
				.getDuration() : 0;
	}
	
	/**
	 * Expects a current player, because _player is read without a null check; the format matches
	 * stringFromTime.
	 */
	public String getDurationString()
	{
		int progressTime = this._player.getDuration();
	    int seconds =(progressTime / 1000) % 60 ;
	    int minutes =((progressTime / (60000)) % 60);
	    StringBuilder stringBuilder = new  StringBuilder();
	     if (minutes<10)
	        stringBuilder.append("0");
	         stringBuilder.append(minutes);
	         stringBuilder.append(":");
	         if (seconds<10)
	        	 stringBuilder.append("0");
	         stringBuilder.append(seconds);
	         return stringBuilder.toString();
	}

	/**
	 * Starts a 1000 ms delay, and fastForward begins only after it; a stopFastForward call before
	 * then cancels the delay, so no seek happens.
	 */
	public void startFastForward() {
		if (startTimer != null) {
			startTimer.cancel();
			startTimer = null;
		}
		startTimer = new Timer();
		startTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				fastForward();
			}
		}, 1000);

	}

	/**
	 * Runs on the delay timer's thread and replaces any repeating seek already running. Each 500
	 * ms tick moves 3000 ms ahead, for example from 10000 to 13000.
	 */
	private void fastForward() {
		if (startTimer!= null)
		{
			startTimer.cancel();
			startTimer = null;
		}
		if (this._ffTimer != null) {
			this._ffTimer.cancel();
			this._ffTimer = null;
		}
		this._ffTimer = new Timer();
		this._ffTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// One read of the player: the main thread may drop it meanwhile, and may stop and
				// release it or start the next track between this read and the seek.
				MediaPlayer player = _player;
				if (player != null) {
					// An IllegalStateException from a released or unready player skips only that
					// tick.
					try {
						player.seekTo(player.getCurrentPosition()
								+ 3000);
					} catch (IllegalStateException e) {
					}
				}
			}
		}, 500, 500);
	}

	/**
	 * Cancels both the pending delay and the repeating seeks; stopFastBackward does the same,
	 * because both directions share these timers.
	 */
	public void stopFastForward() {
		if (startTimer!= null)
		{
			startTimer.cancel();
			startTimer = null;
		}
		if (this._ffTimer != null) {
			this._ffTimer.cancel();
			this._ffTimer = null;
		}
	}

	/**
	 * Also true during fast backward, because both directions use _ffTimer.
	 */
	public boolean isFastForwarding() {
		return this._ffTimer != null;
	}

	public void startFastBackward() {
		if (startTimer != null) {
			startTimer.cancel();
			startTimer = null;
		}
		startTimer = new Timer();
		startTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				fastBackward();
			}
		}, 1000);

	}

	/**
	 * Works like fastForward but moves 3000 ms back on each tick, for example from 10000 to 7000;
	 * it replaces any running fast forward, because both share _ffTimer.
	 */
	private void fastBackward() {
		if (startTimer!= null)
		{
			startTimer.cancel();
			startTimer = null;
		}
		if (this._ffTimer != null) {
			this._ffTimer.cancel();
			this._ffTimer = null;
		}
		this._ffTimer = new Timer();
		this._ffTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				MediaPlayer player = _player;
				if (player != null) {
					try {
						player
								.seekTo(player.getCurrentPosition() - 3000);
					} catch (IllegalStateException e) {
					}
				}
			}
		}, 500, 500);
	}

	public void stopFastBackward() {
		if (startTimer!= null)
		{
			startTimer.cancel();
			startTimer = null;
		}
		if (this._ffTimer != null) {
			this._ffTimer.cancel();
			this._ffTimer = null;
		}
	}

	public boolean isFastBackward() {
		return this._ffTimer != null;
	}

	//
	// Event Handlers
	//	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// A local file is already fully available, so buffering is reported as complete at once;
		// streams get their percentages from onBufferingUpdate.
		mp.start();
		setState(PlayerState.Playing);
        if (this.getNowPlaying()!=null && this.getNowPlaying().getLocalPath()!=null)
        	onBufferingUpdate(mp, 100);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (this.getPlayerListener() != null) {
			this.getPlayerListener().playerSetBufferingProgress(percent);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {


		// Chooses by where the now-playing item was loaded from: a local file goes to the saved
		// error choice, and a stream stops with a message. Returning true marks the error as
		// handled, so MediaPlayer does not also call onCompletion.
		if (getNowPlaying().getLocalPath() != null)
		{	
			this.localPlayError();
		}
		else
		{
			this.streamingError();
		}
		return true;
	}

	/**
	 * Reads the saved choice and uses None when none is stored. Stream clears the item's local
	 * path and plays again, so MPStarting falls back to Remote_Path. None shows a dialog that
	 * offers the same skip and stream actions.
	 */
	private void localPlayError() {
		SettingsDB db = new SettingsDB(Home.sharedActivity);
		OnErrorOptions applyToAll = db.loadPlayerCheckBox();
		if (applyToAll == null )
		{
			applyToAll = OnErrorOptions.None;
		}
		switch (applyToAll) {
		case None:
	        DialogInterface.OnClickListener skipListener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                next();
	            }
	        };
	        DialogInterface.OnClickListener streamListener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Stopping first makes play() build a new player for the remote path instead
	            	// of resuming the failed one.
	            	stopPlaying();
	            	getNowPlaying().getLocalPath();
	            	getNowPlaying().setLocalPath(null, true);
	                play();
	            }
	        };
			AudioErrorDialog audioError = new AudioErrorDialog(Home.sharedActivity, skipListener,streamListener);
			audioError.show();
			break;
		case Stream:
        	stopPlaying();
        	getNowPlaying().getLocalPath();
        	getNowPlaying().setLocalPath(null, true);
            play();			
			break;
		case Skip:
			this.next();
			break;
		default:
			break;
		}
	}

	/**
	 * The message needs the shared activity, but playback stops either way.
	 */
	private void streamingError() {
		if (Home.sharedActivity != null){
			Farsi.showMessageDialog(Home.sharedActivity, Home.sharedActivity.getString(R.string.ErrorStreamingFile));
		}
		this.stopPlaying();
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only episodes on the episodes player, and comments with a nonzero ID, are reported as
		// completed.
		AudioBase nowPlaying = this.getNowPlaying();
		if (nowPlaying != null) {
			if (nowPlaying instanceof Episode && this == MPCPlayer.getEpisodesPlayer() ) {
				EpisodeManager epMgr = new EpisodeManager(
						new ConnectionsManager());
				epMgr.setAudio(nowPlaying);
				epMgr.trackCompleted();
			} else if (nowPlaying instanceof Comment
					&& nowPlaying.ID != 0) {
				CommentManager commentMgr = new CommentManager(
						new ConnectionsManager());
				commentMgr.setAudio(nowPlaying);
				commentMgr.trackCompleted();

			}
		}
		// A finished detour track returns to the main queue and resumes it; otherwise the next
		// track plays, or at the end the player stops.
		if (!this.isPlayingFromPlaylist()) {

			this.switchBackToPlaylist(true);
		} // track has been completed.
		else if (this.getPlaylist().hasNext())
			this.next();
		else
			this.stopPlaying();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// After a seek, a player that is not playing, such as a paused one, is started again
		// through play(); otherwise the Loading state set by setProgress returns to Playing.
		if (this.getState() == PlayerState.Loading && this._player == null
				|| !this._player.isPlaying())
			this.play();
		else
			this.setState(PlayerState.Playing);
	}
	
    /**
     * A separate player for comments, set from outside; it is not the episodes player, so its
     * queue edits never reach the database.
     */
    static MPCPlayer mCommentPlayer;
	public static MPCPlayer getmCommentPlayer() {
		return mCommentPlayer;
	}


	public static void setmCommnetPlayer(MPCPlayer player) {
		MPCPlayer.mCommentPlayer = player;
	}


	public void enableAdMode() {

	}

	
}
