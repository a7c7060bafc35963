/*
 * Like callbacks: a loading flag, the new liked state, and a failure.
 */
package raldebex.Managers.Interfaces;

public interface ILikeListener {
	public void likeIsLoadingChanged(boolean isLoading);
	public void likeChanged(boolean isLiked);
	public void likeFailed(Exception error);
}
