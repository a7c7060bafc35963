/*
 * Adds a single-episode change callback to the base feed callbacks.
 */
package raldebex.Managers.Interfaces;

import raldebex.DataTypes.Episode;

public interface IEpisodesFeedListener extends IDataManagerBaseListener {
	
	public void feedEpisodeChanged(Episode item);
}
