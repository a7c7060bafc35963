/*
 * Save callbacks: a loading flag, a bare success, and a failure carrying an Exception.
 */
package raldebex.Managers.Interfaces;

public interface ISaveListener {
	public void saveIsLoadingChanged(boolean isLoading);
	public void saveSucceeded();
	public void saveFailed(Exception error);
}
