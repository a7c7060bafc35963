/*
 * Search feed callbacks adding to the base set a query change and, separately for channels and
 * shows, insertions and removals as index lists.
 */
package raldebex.Managers.Interfaces;

import java.util.List;

public interface ISearchFeedManagerListener extends IDataManagerBaseListener {
	void feedQueryChanged(String query);

	void feedChannelsInseretedAtIndexes(List<Integer> indexes);
	void feedChannelsRemovedAtIndexes(List<Integer> indexes);
	
	void feedShowsInseretedAtIndexes(List<Integer> indexes);
	void feedShowsRemovedAtIndexes(List<Integer> indexes);
}
