package com.selrario.menassah.player;

/**
 * Callbacks from MPCPlayer. playerSetProgress may arrive on the progress Timer's thread.
 */
public interface IMPCPlayerListener {
	public void playerStateChanged(MPCPlayer.PlayerState state);
	public void playerSetProgress(int value);
	public void playerSetBufferingProgress(int value);
}
