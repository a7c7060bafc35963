/*
 * Playlist loading callbacks: a loading flag, a no-argument added notice, and a failure.
 */
package raldebex.Managers.Interfaces;

public interface IPlaylistsManagerListener {
	void isGettingDataChanged(boolean isGettingData);
	
	void playlistsAdded();
	void playlistsFailed(Exception error);
}
