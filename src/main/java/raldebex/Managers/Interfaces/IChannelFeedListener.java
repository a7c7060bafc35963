/*
 * Adds to the base feed callbacks a channel change and show insertions or removals, each given as
 * a list of indexes.
 */
package raldebex.Managers.Interfaces;

import java.util.List;

import raldebex.DataTypes.Channel;

public interface IChannelFeedListener extends IFeedManagerBase{
	void feedChannelChanged(Channel channel);
	
	void feedShowsInseretedAtIndexes(List<Integer> indexes);
	void feedShowsRemovedAtIndexes(List<Integer> indexes);
}
