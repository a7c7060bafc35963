/*
 * Exposes playlists as a list, without count or paging methods.
 */
package raldebex.Managers.Interfaces;

import java.util.List;

import raldebex.DataTypes.Playlist;

public interface IPlaylistsCollection {
	public List<Playlist> getPlaylists();
}
