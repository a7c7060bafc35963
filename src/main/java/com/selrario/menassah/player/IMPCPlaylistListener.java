package com.selrario.menassah.player;

import raldebex.DataTypes.AudioBase;

/**
 * Callbacks from MPCPlaylist: the flag callbacks fire only when a flag actually changes.
 */
public interface IMPCPlaylistListener {
	public void playlistHasNextChanged(boolean hasNext);
	public void playlistHasItemsChanged(boolean hasItems);
	public void playlistHasPreviousChanged(boolean hasPrevious);
	public void playlistIndexChanged(int index);
	public void playlistItemAdded(MPCPlaylist playlist, AudioBase item);
}
