/*
 * Like and unlike actions with a loading flag and a single listener.
 */
package raldebex.Managers.Interfaces;

public interface ILike {

	public boolean getLikeIsLoading();
	public void setLikeIsLoading(boolean isLoading);
	
	public void setLikeListener(ILikeListener listener);
	
	public void like();
	public void unlike();
	
}
