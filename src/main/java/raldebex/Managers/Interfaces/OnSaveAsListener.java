/*
 * Save-as callbacks: a loading flag, a bare success, and a failure carrying an Exception.
 */
package raldebex.Managers.Interfaces;

public interface OnSaveAsListener {
	public void saveAsIsLoadingChanged(boolean isLoading);
	public void saveAsSucceeded();
	public void saveAsFailed(Exception error);
}
