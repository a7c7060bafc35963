/*
 * Callbacks for a password reset: a loading flag, a bare success, and a failure carrying an
 * Exception.
 */
package raldebex.Managers.Interfaces;

public interface IResetPasswordListener {
	void resetPasswordIsLoadingChanged(boolean isLoading);
	void resetPasswordSucceeded();
	void resetPasswordFailed(Exception error);
}
