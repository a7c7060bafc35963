/*
 * Abstract manager base that adds nothing beyond MPCManagerBase's constructor.
 */
package raldebex.Managers.Classes;

import raldebex.Connection.MPCConnectionsManager;

public abstract class MPCDataManager extends MPCManagerBase
	{
		
	public MPCDataManager(MPCConnectionsManager mgr)
		{
		
		super(mgr);
		}
	}
