/*
 * Callbacks for a password change: a loading flag, a bare success, and a failure carrying an
 * Exception.
 */
package raldebex.Managers.Interfaces;

public interface IChangePasswordListener {
	void changePasswordIsLoadingChanged(boolean isLoading);
	void changePasswordSucceeded();
	void changePasswordFailed(Exception error);
}
