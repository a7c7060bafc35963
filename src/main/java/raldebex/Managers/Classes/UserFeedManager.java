package raldebex.Managers.Classes;

import JSON.UserFeedJSON;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Suggestions;
import raldebex.Enums.FeedSubType;
import raldebex.Enums.FeedType;

/**
 * User feed that defaults to recent items. When a response yields no episodes, the suggested
 * channels and shows are offered instead.
 */
public class UserFeedManager extends MPCFeedManagerBase 
{

	   /****** Class Intialization Methods ******/

    /** Create a new User Feed Manager.
     * @param mgr The connection manager.
     */
    public UserFeedManager(MPCConnectionsManager mgr) 
    {
        super(mgr);

        // Setting the defualt feed type and sub type.
        _feedType = FeedType.User;
        _feedSubType = FeedSubType.Recent;
    }
    
    @Override
    public void connectionSucceeded(MPCConnection connection)
    {
    	super.connectionSucceeded(connection);
    	// This runs after the base class has processed the response, so _episodes already reflects
    	// it. It runs on every successful connection, whatever its type.
    	if(_episodes == null || _episodes.size() == 0)
    	{
    		// The episodes are empty; load the suggestions instead.
    		UserFeedJSON json = new UserFeedJSON(connection.responseString);
    		
    		// One Suggestions object is reused, and its channels and shows are overwritten on each
    		// empty response.
    		if(_suggestions == null)
    			_suggestions = new Suggestions();
    		
    		_suggestions.setChannels(json.getSuggestedChannels());
    		_suggestions.setShows(json.getSuggestedShows());
    		
    		if(getOnSuggestListener() != null)
    			getOnSuggestListener().onFeedSuggestionsReady(getSuggestions());
    	}
    	else
    	{
    		// Remove any suggestions (if existing)
    		setSuggestions(null);
    		
    		// Inform the onSuggestListener that there is no suggestions.
    		if(getOnSuggestListener() != null)
    			getOnSuggestListener().onFeedSuggestionsReady(getSuggestions());
    	}
    }
    


    
    // MARK: Properties
    protected Suggestions _suggestions;
    
    public Suggestions getSuggestions() 
    {
    	return _suggestions;
	}

	public void setSuggestions(Suggestions s) 
	{
		// Changing the suggestions here does not notify the listener.
		if(_suggestions != s)
			_suggestions = s;
	}
	
	// MARK: Suggestions
	
	public interface onSuggestListener
	{
		public void onFeedSuggestionsReady(Suggestions suggestions);
	}
    
	public onSuggestListener getOnSuggestListener() 
	{
		return _onSuggestListener;
	}

	public void setOnSuggestListener(onSuggestListener _onSuggestListener) 
	{
		this._onSuggestListener = _onSuggestListener;
	}
	
	
	private onSuggestListener _onSuggestListener;
}
