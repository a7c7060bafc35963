/*
 * Base feed callbacks plus notice of a FeedSubType change.
 */
package raldebex.Managers.Interfaces;

import raldebex.Enums.FeedSubType;

public interface IFeedManagerBase extends IDataManagerBaseListener{

	void feedSubTypeChanged(FeedSubType subType);
}
