/*
 * Follow callbacks; the change callback passes the IFollow source and the new state.
 */
package raldebex.Managers.Interfaces;

public interface IFollowListener {

	public void followIsLoadingChanged(boolean isLoading);
	
	public void followChanged(IFollow follow, boolean isFollowing);
	public void followFailed(Exception error);
}
