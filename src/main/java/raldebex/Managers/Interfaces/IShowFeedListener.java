/*
 * Base feed callbacks plus a single Show change.
 */
package raldebex.Managers.Interfaces;

import raldebex.DataTypes.Show;

public interface IShowFeedListener extends IFeedManagerBase{
	void feedShowChanged(Show show);
}
