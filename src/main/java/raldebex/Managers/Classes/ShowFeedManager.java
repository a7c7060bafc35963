package raldebex.Managers.Classes;

import JSON.ShowFeedJSON;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Show;
import raldebex.Enums.FeedSubType;
import raldebex.Enums.FeedType;
import raldebex.Enums.MPCConnectionType;
import raldebex.Managers.Interfaces.IShowFeedListener;

/**
 * Feed of one show's episodes. A successful response also refreshes the selected show's details.
 */
public class ShowFeedManager extends MPCFeedManagerBase
{
    /****** Class Intialization Methods ******/

    /** Create a new Show feed Manager.
     * @param mgr The connection manager.
     */
	public ShowFeedManager(MPCConnectionsManager mgr) 
	{
		super(mgr);

        // Setting the defualt feed type and sub type.
		_feedType = FeedType.Show;
		_feedSubType = FeedSubType.Home;
	}
	
	
    
	
    
    /****** MPCFeedManagerBase Overriding Components ******/
    

	
    /** Get the Show Feed URL.
     * @return The Show Feed URL.
    */
	@Override
    protected String feedURL()
    {
        String apiURL = apiURL();
        
        // Example: for show ID 42, start index 10 and no default user, the URL ends in "/42", the
        // sub type string, then "/10/0". Without a selected show, the ID segment is omitted.
        return apiURL == null ? null : (	// Will return NULL if the API URL is not assigned yet.
    		(new StringBuilder())	// The StringBuilder that will return the final URL.
			.append(apiURL())	// The API URL.
    		.append(getFeedTypeString())	// The Feed type
    		.append((_show != null ?
					"/" + Integer.toString(getShow().ID) :	// The Show ID text.
					""))
    		
    		.append(getFeedSubTypeString())	// The Feed sub type.
    		.append( "/" + Integer.toString(getDataStartIndex()))	// The data start index.
    		.append(UserManager.defaultManager == null ?	// The User ID text.
    				"/0" :	// The user is offline.
    				"/" + UserManager.defaultManager.getValue())	// The user is online and the ID is ready.
    		.toString()
			);
    }
	
	
	
	
    /** Set the Selected Show Object.
     * @param show The selected show
     */
	public void setShow(Show show) 
	{
        // Check if the same Show object is passed.
		if(_show == show)
			return;

        // Check if we have previously loaded data.
		if(_show != null && 	// Do we have a previously selected show object?
                _show.ID != show.ID	// Is the new show's ID isn't the same as the previous one's?
                && _episodes != null)	// Do we have any previously loaded data?
			removeEpisodes();	// Delete the previous data, to avoid showing the same data if the new show's query returned the same results set.

        // Set the new Show object.
		_show = show;

        // If listening on the events, let the listener aware of the chage.
		if(feedListener != null && feedListener instanceof IShowFeedListener)
			((IShowFeedListener)feedListener).feedShowChanged(show);
	}
	
    /** Get the selected Show object.
     * @return The selected Show object.
     */
	public Show getShow()
	{
		return _show;
	}
	
	
    
    
    /****** Properties ******/
	
	private Show _show;   // The selected Show object.
	
	
    
    
    /****** MPCConnectionListener Overriding Components ******/
	
    @Override
    public void connectionSucceeded(MPCConnection connection) 
    {
    	// The base class processes the episodes first.
    	super.connectionSucceeded(connection);
    	
    	if(connection.type == MPCConnectionType.Feed)
    	{
    		// Parse & Check the JSON.
    		ShowFeedJSON json = new ShowFeedJSON(connection.responseString);
    		
    		if(json.result)
    		{
    			// Get the show.
    			Show show = json.getShow();
    			// The ID is copied from the selected show, so a show must be set before the
    			// response arrives. Any ID in the response is ignored.
    			show.ID = getShow().ID;
    			
    			// A name that is null, empty or a single space keeps the current show. Otherwise a
    			// new object replaces it with the same ID, so the loaded episodes are kept and
    			// feedShowChanged fires.
    			if(!(show.Name == null || show.Name.equalsIgnoreCase("") || show.Name.equalsIgnoreCase(" ")))
    				setShow(show);
    		}
    	}
    }
    
    @Override
    public void connectionFailed(MPCConnection connection) 
    {
    	super.connectionFailed(connection);
    }
}
