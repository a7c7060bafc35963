/*
 * Single callback reporting whether a feed is fetching.
 */
package raldebex.Managers.Interfaces;

public interface OnIsGettingDataChangedListener {
	public void feedIsGettingDataChanged(boolean isGetting);
}
