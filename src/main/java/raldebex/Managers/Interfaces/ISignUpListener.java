/*
 * Sign-up callbacks; success passes the username string.
 */
package raldebex.Managers.Interfaces;

public interface ISignUpListener {
	public void signUpIsLoadingChanged(boolean isLoading);
	public void signUpSucceeded(String username);
	public void signUpFailed(Exception error);
}
