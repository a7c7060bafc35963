/*
 * Read access to shows: count, list, and a more-available flag.
 */
package raldebex.Managers.Interfaces;

import java.util.List;

import raldebex.DataTypes.Show;

public interface IShowsCollection {
	public int getShowsCount();
	public List<Show> getShows();
	
	public boolean hasMoreShows();
}
