/*
 * Playback tracking events; update and pause each carry an int count of seconds.
 */
package raldebex.Managers.Interfaces;

public interface ITrackEvent {
	void trackStarted();
	void trackUpdate(int seconds);
	void trackPaused(int seconds);
	void trackCompleted();
}
