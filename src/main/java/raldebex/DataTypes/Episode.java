package raldebex.DataTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.selrario.menassah.player.MPCPlayer;

import raldebex.Managers.Classes.DownloadsManager;
import raldebex.Managers.Interfaces.IEpisodesCollection;
import raldebex.Managers.Interfaces.ILikeListener;

/**
 * One episode. Its local path, liked, download-in-progress and on-playlist states notify the
 * listeners of this instance, and of every other registered instance with the same ID, when they
 * are set with notify true. Natural order is newest first (higher ID first).
 */
public class Episode extends AudioBase implements Comparable<Episode> {

	public String Title;
	public String Description;
	public String Logo_Path;
	public String Date_String;
	public int Play_Count;
	public int Likes_Count;
	public int Comments_Count;
	/**
	 * Position in the stored player playlist; OrderComp sorts on it.
	 */
	public int OrderNo;
	public Show show;
	public Channel channel;
	public User user;

	private boolean _isDownloadOnProgress;
	private boolean _isOnPlaylist;

	// Listeners are views and fragments, so they are kept out of serialization.
	private transient OnLocalPathChangedListener _localPathListener;
	private transient OnIsDownloadOnProgressChangedListener _downloadOnProgressListener;
	private transient OnIsOnPlaylistChangedListener _onPlaylistListener;
	private transient ILikeListener _likeListener;
	private transient ILikeListener _likeListener2;

	/**
	 * Every collection that registered for update notifications. The references are weak, so a
	 * registered feed, playlist or manager can still be collected.
	 */
	private static final List<WeakReference<IEpisodesCollection>> _collections = new ArrayList<WeakReference<IEpisodesCollection>>();

	public interface OnLocalPathChangedListener {
		public void onLocalPathChanged(String value);
	}

	public interface OnIsDownloadOnProgressChangedListener {
		public void onIsDownloadOnProgressChanged(boolean value);
	}

	public interface OnIsOnPlaylistChangedListener {
		public void onIsOnPlaylistChanged(boolean value);
	}

	/**
	 * Sorts by OrderNo, lowest first.
	 */
	public static class OrderComp implements Comparator<Episode> {
		@Override
		public int compare(Episode lhs, Episode rhs) {
			return Integer.compare(lhs.OrderNo, rhs.OrderNo);
		}
	}

	/**
	 * Registers a collection whose episodes hear state changes made on other instances with the
	 * same ID. A collection already registered is not added twice.
	 */
	public static void addIEpisodesCollection(IEpisodesCollection collection) {
		synchronized (_collections) {
			for (int i = _collections.size() - 1; i >= 0; i--) {
				IEpisodesCollection c = _collections.get(i).get();
				if (c == null)
					_collections.remove(i);
				else if (c == collection)
					return;
			}
			_collections.add(new WeakReference<IEpisodesCollection>(collection));
		}
	}

	private static List<IEpisodesCollection> getCollections() {
		List<IEpisodesCollection> result = new ArrayList<IEpisodesCollection>();
		synchronized (_collections) {
			for (int i = _collections.size() - 1; i >= 0; i--) {
				IEpisodesCollection c = _collections.get(i).get();
				if (c == null)
					_collections.remove(i);
				else
					result.add(0, c);
			}
		}
		return result;
	}

	/**
	 * The other instances with this ID held by the registered collections; never this one. ID 0
	 * means no ID, so it matches nothing.
	 */
	private List<Episode> getSameEpisodes() {
		List<Episode> result = new ArrayList<Episode>();
		if (ID == 0)
			return result;
		for (IEpisodesCollection collection : getCollections()) {
			List<Episode> episodes = collection.getEpisodes();
			if (episodes == null)
				continue;
			for (Episode episode : new ArrayList<Episode>(episodes)) {
				if (episode != null && episode != this && episode.ID == ID
						&& !result.contains(episode))
					result.add(episode);
			}
		}
		return result;
	}

	public Show getShow() {
		return show;
	}

	/**
	 * The channel's ID as a string, or null when the episode has no channel.
	 */
	public String getChannelID() {
		return channel == null ? null : String.valueOf(channel.ID);
	}

	public void setChannelID(String id) {
		if (channel == null)
			channel = new Channel();
		channel.ID = Integer.parseInt(id);
	}

	public String getChannelName() {
		return channel == null ? null : channel.Name;
	}

	public void setChannelName(String name) {
		if (channel == null)
			channel = new Channel();
		channel.Name = name;
	}

	// local path

	@Override
	public void setLocalPath(String path, boolean notify) {
		super.setLocalPath(path, notify);
		if (notify) {
			if (_localPathListener != null)
				_localPathListener.onLocalPathChanged(path);
			for (Episode episode : getSameEpisodes()) {
				String other = episode.getLocalPath();
				if (path == null ? other != null : !path.equals(other)) {
					episode.setLocalPath(path, false);
					if (episode._localPathListener != null)
						episode._localPathListener.onLocalPathChanged(path);
				}
			}
		}
	}

	public void setOnLocalPathChangedListener(OnLocalPathChangedListener listener) {
		_localPathListener = listener;
	}

	/**
	 * Takes the local path from the downloaded list (by ID), when the downloads manager exists.
	 * True when the episode has a local file.
	 */
	public boolean getIsDownloaded() {
		if (DownloadsManager.sharedManager != null)
			super.setLocalPath(DownloadsManager.sharedManager.getIsEpisodeDownloaded(this), false);
		return getLocalPath() != null;
	}

	// like

	@Override
	public void setLiked(boolean liked, boolean notify) {
		super.setLiked(liked, notify);
		if (notify) {
			// A listener that holds several instances (the details cell keeps the feed's and the
			// reloaded one) hears the change once.
			List<ILikeListener> told = new ArrayList<ILikeListener>();
			fireLikeChanged(liked, told);
			for (Episode episode : getSameEpisodes()) {
				if (episode.isLiked() != liked) {
					episode.setLiked(liked, false);
					episode.fireLikeChanged(liked, told);
				}
			}
		}
	}

	private void fireLikeChanged(boolean liked, List<ILikeListener> told) {
		for (ILikeListener listener : new ILikeListener[] { _likeListener, _likeListener2 }) {
			if (listener != null && !told.contains(listener)) {
				told.add(listener);
				listener.likeChanged(liked);
			}
		}
	}

	/**
	 * First like listener slot (the episode details cell).
	 */
	public void setOnLikeChangedLisetener(ILikeListener listener) {
		_likeListener = listener;
	}

	/**
	 * Second, independent like listener slot (the player).
	 */
	public void setOnLikeChangedLisetener2(ILikeListener listener) {
		_likeListener2 = listener;
	}

	// download in progress

	public boolean isDownloadOnProgress() {
		return _isDownloadOnProgress;
	}

	public void setDownloadOnProgress(boolean value, boolean notify) {
		_isDownloadOnProgress = value;
		if (notify) {
			if (_downloadOnProgressListener != null)
				_downloadOnProgressListener.onIsDownloadOnProgressChanged(value);
			for (Episode episode : getSameEpisodes()) {
				if (episode._isDownloadOnProgress != value) {
					episode._isDownloadOnProgress = value;
					if (episode._downloadOnProgressListener != null)
						episode._downloadOnProgressListener.onIsDownloadOnProgressChanged(value);
				}
			}
		}
	}

	public void setOnIsDownloadOnProgressChangedListener(OnIsDownloadOnProgressChangedListener listener) {
		_downloadOnProgressListener = listener;
	}

	/**
	 * Takes the in-progress state from the downloads manager (a registered progress listener for
	 * this ID), when the manager exists.
	 */
	public boolean getIsOnProgress() {
		if (DownloadsManager.sharedManager != null)
			_isDownloadOnProgress = DownloadsManager.sharedManager.getProgress(this) != null;
		return _isDownloadOnProgress;
	}

	// on playlist

	public boolean isOnPlaylist() {
		return _isOnPlaylist;
	}

	public void setOnPlaylist(boolean value, boolean notify) {
		_isOnPlaylist = value;
		if (notify) {
			if (_onPlaylistListener != null)
				_onPlaylistListener.onIsOnPlaylistChanged(value);
			for (Episode episode : getSameEpisodes()) {
				if (episode._isOnPlaylist != value) {
					episode._isOnPlaylist = value;
					if (episode._onPlaylistListener != null)
						episode._onPlaylistListener.onIsOnPlaylistChanged(value);
				}
			}
		}
	}

	public void setOnIsOnPlaylistChangedListener(OnIsOnPlaylistChangedListener listener) {
		_onPlaylistListener = listener;
	}

	/**
	 * Drops the path, download and playlist listeners that are still this one.
	 */
	public void removeChangedListener(Object listener) {
		if (_localPathListener == listener)
			_localPathListener = null;
		if (_downloadOnProgressListener == listener)
			_downloadOnProgressListener = null;
		if (_onPlaylistListener == listener)
			_onPlaylistListener = null;
	}

	/**
	 * Takes the on-playlist state from the episodes player's playlist (matched by ID).
	 */
	public boolean getIsOnPlaylist() {
		_isOnPlaylist = MPCPlayer.getEpisodesPlayer().getIsEpisodeOnPlaylist(this);
		return _isOnPlaylist;
	}

	/**
	 * Newest first: a higher ID sorts earlier.
	 */
	@Override
	public int compareTo(Episode another) {
		return Integer.compare(another.ID, ID);
	}

}
