/*
 * Callbacks for an email change: a loading flag, a bare success, and a failure carrying an
 * Exception.
 */
package raldebex.Managers.Interfaces;

public interface IChangeEmailListener {
	void changeEmailIsLoadingChanged(boolean isLoading);
	void changeEmailSucceeded();
	void changeEmailFailed(Exception error);
}
