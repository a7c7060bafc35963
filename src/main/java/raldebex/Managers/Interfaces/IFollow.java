/*
 * Follow and unfollow actions with a loading flag and a single listener.
 */
package raldebex.Managers.Interfaces;

public interface IFollow {

	public void setFollowIsLoading(boolean isLoading);
	public boolean getFollowIsLoading();
		
	public void setFollowListener(IFollowListener listener);

	public void follow();
	public void unfollow();
}
