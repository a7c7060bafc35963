/*
 * Base feed callbacks: the inherited loading flag, a failure, item insertions and removals as
 * index lists, and a separate flag for loading more.
 */
package raldebex.Managers.Interfaces;

import java.util.List;

public interface IDataManagerBaseListener extends OnIsGettingDataChangedListener{
	void feedFailed(Exception error);
	
	void feedItemsInsertedAtIndexes(List<Integer> indexes);
	void feedItemsRemovedAtIndexes(List<Integer> indexes);
	
	void feedIsExpandingGetDataChanged(boolean isGettingMoreData);
}
