/*
 * Single callback reporting an update's loading flag.
 */
package raldebex.Managers.Interfaces;

public interface OnUpdateListener {
	
	public void onUpdateIsLoadingChanged(boolean isLoading);
}
