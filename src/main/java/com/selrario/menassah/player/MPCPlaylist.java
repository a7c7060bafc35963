/*
 * Keeps an ordered list of audio tracks with a cursor and cached next, previous and has-items
 * flags, and tells an optional listener each time the list, the cursor or a flag changes. Adds,
 * deletes and moves go through setIndex and the private flag setters, which fire only on a real
 * change. Deleting the current track also stops or restarts the optional player. Each new playlist
 * registers itself with Episode's collection registry from the constructor, and getEpisodes
 * exposes only the Episode entries.
 */
package com.selrario.menassah.player;

import java.util.ArrayList;
import java.util.List;

import raldebex.DataTypes.AudioBase;
import raldebex.DataTypes.Episode;
import raldebex.Managers.Interfaces.IEpisodesCollection;

public class MPCPlaylist implements IEpisodesCollection {

	private List<AudioBase> _playList;
	/**
	 * -1 means no current track; any value of 0 or more is a valid position in _playList.
	 */
	private int index = -1;
	private boolean hasNext = false;
	private boolean hasPrevious = false;
	private boolean hasItems = false;
	private AudioBase current;
	public MPCPlayer player;
	public IMPCPlaylistListener playlistListener;

	public MPCPlaylist() {
		super();
		addSelf();
	}

	public List<AudioBase> getItems() {
		return _playList;
	}

	public void addItem(AudioBase aBase) {
		if (_playList != null) {
			int size = _playList.size();
			addItem(size, aBase);
		} else {
			addItem(0, aBase);
		}
	}

	/**
	 * The list is created on the first add, so the first trackLocation must be 0, or ArrayList
	 * throws IndexOutOfBoundsException.
	 */
	public void addItem(int trackLocation, AudioBase aBase) {
		if (_playList == null) {
			_playList = new ArrayList<AudioBase>();
			_playList.add(trackLocation, aBase);
			setIndex(0);
		} else {
			// A duplicate is dropped silently and fires no listener call.
			if (contains(aBase))
				return;
			_playList.add(trackLocation, aBase);

			// After clear() the cursor is -1, so the first track added afterwards becomes current
			// here.
			if (_playList.size() == 1)
				setIndex(0);

			// The flags follow the cursor, not where the new track went.
			if (index < _playList.size() - 1)
				setHasNext(true);
			else
				setHasNext(false);

			if (index > 0)
				setHasPrevious(true);
			else
				setHasPrevious(false);
		}
		setHasItems(true);
		if (playlistListener != null)
			playlistListener.playlistItemAdded(this, aBase);
	}

	/**
	 * A match needs the same runtime class and an equal ID, so items of two different subclasses
	 * that share an ID are not duplicates.
	 */
	public boolean contains(AudioBase aBase) {
		if (hasItems()) {
			AudioBase orgTrack = null;
			for (AudioBase audio : getItems()) {
				if (aBase.getClass() == audio.getClass()
						&& audio.ID == aBase.ID) {
					orgTrack = audio;
					break;
				}
			}
			if (orgTrack != null) {
				return true;
			}
		}
		return false;
	}

	public void addItems(List<AudioBase> tracks) {
		for (AudioBase audioBase : tracks) {
			addItem(audioBase);
		}
	}

	/**
	 * For i of 0 or more, _playList must already exist, because the flags are computed from its
	 * size.
	 */
	public void setIndex(int i) {
		if (index != i) {
			if (index == -1 && i >= 0)
				setHasItems(true);
			index = i;
			if (index == -1) {
				setHasItems(false);
				setHasNext(false);
				setHasPrevious(false);
			} else {
				if (index < _playList.size() - 1)
					setHasNext(true);
				else
					setHasNext(false);

				if (index > 0)
					setHasPrevious(true);
				else
					setHasPrevious(false);
			}

			if (playlistListener != null)
				playlistListener.playlistIndexChanged(i);
		}
	}

	/**
	 * With [A,B,C] and the cursor at 2, deleting 2 stops the player and moves the cursor to 1.
	 * Deleting the middle current track keeps the index on the next track, re-announces it and
	 * calls play(). Deleting the only track sets the cursor to -1, which clears every flag.
	 */
	public AudioBase deleteTrack(int trackLocation) {
		AudioBase track = _playList.remove(trackLocation);
		if (track != null) {
			if (index > trackLocation)
				setIndex(index - 1);
			else if (index == trackLocation) {
				if (player != null)
					player.stopPlaying();

				if (index == _playList.size()) {
					setIndex(index - 1);
				} else if (trackLocation == 0) {
					if (playlistListener != null)
						playlistListener.playlistIndexChanged(trackLocation);
				} else {
					if (playlistListener != null)
						playlistListener.playlistIndexChanged(trackLocation);
					if (player != null)
						player.play();
				}
			}
			// The flags follow the cursor in the shorter list.
			if (index >= 0) {
				setHasNext(index < _playList.size() - 1);
				setHasPrevious(index > 0);
			}
		}
		return track;
	}

	/**
	 * With [A,B,C,D] and C current at 2, moving 0 to 3 gives [B,C,D,A], so the cursor becomes 1.
	 */
	public void replace(int from, int to) {
		AudioBase track = _playList.remove(from);
		_playList.add(to, track);
		// The cursor follows the current track: the moved one itself, or one that the move shifted
		// down or up.
		if (index == from)
			setIndex(to);
		else if (from < index && to >= index)
			setIndex(index - 1);
		else if (from > index && to <= index)
			setIndex(index + 1);
	}

	/**
	 * The player is stopped first, and setIndex(-1) then resets every flag and notifies the
	 * listener.
	 */
	public void clear() {
		if (player != null)
			player.stopPlaying();
		if (_playList != null)
			_playList.clear();
		setIndex(-1);
	}

	private void setHasNext(boolean value) {
		if (hasNext != value) {
			hasNext = value;
			if (playlistListener != null)
				playlistListener.playlistHasNextChanged(value);
		}
	}

	private void setHasPrevious(boolean value) {
		if (hasPrevious != value) {
			hasPrevious = value;
			if (playlistListener != null)
				playlistListener.playlistHasPreviousChanged(value);
		}
	}

	public boolean hasPrevious() {
		return hasPrevious;
	}

	public boolean hasNext() {
		return hasNext;
	}

	private void setHasItems(Boolean value) {
		if (hasItems != value) {
			hasItems = value;
			if (playlistListener != null)
				playlistListener.playlistHasItemsChanged(value);
		}
	}

	public boolean hasItems() {
		return hasItems;
	}

	public int getCurrentIndex() {
		return index;
	}

	public AudioBase GetCurrent() {
		if (hasItems) {

			// The looked-up track is also kept in current.
			current = _playList.get(index);
			return current;
		} else {
			return null;
		}
	}

	public AudioBase Next() {
		if (hasNext()) {

			// hasNext guarantees that index + 1 is still inside the list.
			setIndex(index + 1);

			return _playList.get(index);
		} else {
			return null;
		}
	}

	public AudioBase previous() {
		if (hasPrevious()) {
			if (index != 0)
				setIndex(index - 1);

			return _playList.get(index);

		} else {

			return null;
		}
	}

	@Override
	public List<Episode> getEpisodes() {
		// A new list is built on each call, so getEpisodesCount rebuilds it too.
		List<Episode> lst = new ArrayList<Episode>();
		if (_playList != null) {
			for (int i = 0; i < _playList.size(); i++) {
				AudioBase audio = _playList.get(i);
				if (audio instanceof Episode) {
					lst.add((Episode) audio);
				}
			}
			return lst;
		}

		return lst;
	}

	@Override
	public int getEpisodesCount() {

		return getEpisodes().size();
	}

	@Override
	public void addSelf() {
		Episode.addIEpisodesCollection(this);

	}

}
