package raldebex.Managers.Classes;

import raldebex.Connection.MPCConnectionsManager;
import raldebex.Enums.FeedSubType;
import raldebex.Enums.FeedType;

public class GlobalFeedManager extends MPCFeedManagerBase
{

    ///<summary>
    ///Initializes a new instance of the Manager.
    ///</summary>
    ///<param name="mgr">An instance of New MPCConnectionsManager.</param>
    public GlobalFeedManager(MPCConnectionsManager mgr)
    {
        super(mgr);

        // Global feed starting on Recent, the only pairing whose responses are read for local
        // notification timings.
        this._feedType = FeedType.Global;
        this._feedSubType = FeedSubType.Recent;
    }
    
    
}
