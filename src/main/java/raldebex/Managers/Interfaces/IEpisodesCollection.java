/*
 * Episode list with its count, plus an addSelf hook.
 */
package raldebex.Managers.Interfaces;

import java.util.List;

import raldebex.DataTypes.Episode;

public interface IEpisodesCollection {
	public int getEpisodesCount();
	public List<Episode> getEpisodes();
	
	public void addSelf();
}
