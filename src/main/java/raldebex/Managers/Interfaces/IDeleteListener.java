/*
 * Delete callbacks; success passes back the IDelete that finished, failure an Exception.
 */
package raldebex.Managers.Interfaces;

public interface IDeleteListener {
	public void deleteIsLoadingChanged(boolean isLoading);
	public void deleteSucceeded(IDelete manager);
	public void deleteFailed(Exception error);
}
