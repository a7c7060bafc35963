package raldebex.Managers.Classes;

import JSON.SearchJSON;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Channel;
import raldebex.DataTypes.Episode;
import raldebex.DataTypes.Show;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IChannelsCollection;
import raldebex.Managers.Interfaces.IEpisodesCollection;
import raldebex.Managers.Interfaces.IExpandableGetData;
import raldebex.Managers.Interfaces.IExpandableUpdateData;
import raldebex.Managers.Interfaces.ISearchFeedManagerListener;
import raldebex.Managers.Interfaces.IShowsCollection;
import raldebex.Managers.Interfaces.OnUpdateListener;

import org.apache.http.message.BasicNameValuePair;

/**
 * Runs a keyword search against the API and pages the results in steps of 10. Episodes and shows
 * are kept in memory, and every insert, removal and loading-flag change is reported to
 * feedListener.
 */
public class SearchFeedManager extends MPCManagerBase implements IExpandableGetData, IExpandableUpdateData, IEpisodesCollection, IChannelsCollection, IShowsCollection
{	
	/****** Query Properties ******/
	
	// MARK: Setters and Getters
	
	public String getQuery() 
	{
		return _query;
	}

	public void setQuery(String query) 
	{
		// "!=" compares references, so an equal query held in a different String object still
		// counts as a change and clears all loaded results.
		if(_query != query)
		{
			_query = query;
			
			if(feedListener != null)
				feedListener.feedQueryChanged(query);
			
			// Clear Data
			removeEpisodes();
			removeShows();
			removeChannels();

			// A new query starts again from the first page.
			setGetDataStartIndex(0);
		}
	}
		
	// MARK: Episodes Management
	
	/**
	 * Add Episodes to the Episodes List.
	 * @param episodes The list of episodes to be added.
	 */
	public void addEpisodes(List<Episode> episodes)
	{
		List<Integer> insertedEpisodesIndexes = new ArrayList<Integer>();
		
		if(_episodes == null)
			_episodes = new ArrayList<Episode>();
		
		// Clear the data in case of 'updating'
		if(isUpdatingData())
			removeEpisodes();
		
		// Add the episodes to the saved episodes list.
		_episodes.addAll(episodes);
		
		// Extract the inserted indexes
		for(int i = 0; i < episodes.size(); i++)
			insertedEpisodesIndexes.add(_episodes.size() - episodes.size() + i);
		
		// Forward the change to the withing object
		if(feedListener != null)
			feedListener.feedItemsInsertedAtIndexes(insertedEpisodesIndexes);
	}
	
	/**
	* This method 'forcefully' removes the episodes within the saved episodes list.
	* This will remove ALL the episodes.
	*/
	public void removeEpisodes()
	{
		if(_episodes == null)
			return;
		
		// Extract the removed episodes' indexes
		List<Integer> itemsToRemove = new ArrayList<Integer>();
		
		// The indexes are collected before clear() so the listener receives the positions that
		// existed before removal.
		for(int i = 0; i < _episodes.size(); i++)
			itemsToRemove.add(i);
		
		_episodes.clear();
		
		// Send to the within object
		if(feedListener != null)
			feedListener.feedItemsRemovedAtIndexes(itemsToRemove);
	}
	
	/****** Get Data Methods ******/
	
	
	@Override
	public void getData() 
	{
		// Cancelling old connections (if existing).
		if(_feedCon != null)
		{
			// Cancelling the previous request keeps at most one search in flight, so an older
			// response cannot overwrite a newer query.
			_feedCon.cancel();
			_feedCon = null;
		}
		
		// Any exception here is swallowed. No flag is changed and no listener is called.
		try
		{                             
            // DataStartIndex Resetting.
			if(_getDataStartIndex < 0)
				_getDataStartIndex = 0;
			
            // Creating the new connection.
			_feedCon = _connectionsManager.createConnection(true);
			String path = getSearchURL(); 

            // When the API URL is not assigned yet, no request is made and the getting-data flag
            // stays unchanged.
            if (path != null)
            {
                // Configure the new connection.
				_feedCon.setURL(new URI(path));
				_feedCon.type = MPCConnectionType.Feed;
				_feedCon.setConnectionListener(this);

                // Adding the HTTP POST keys
                BasicNameValuePair osValue =  new BasicNameValuePair("query", getQuery());
                _feedCon.addPostValue(osValue);
                _feedCon.POSTRequest();

                // Set the 'Getting Data' flag
                if (!isExpandingGetData() && !isUpdatingData()) 
                	setIsGettingData(true);
            }
        }
		catch (Exception e) 
        {
            // Manage the exception
        }
	}
	
	/** Get the Search URL.
     * @return The Search URL.
    */
	private String getSearchURL()
	{
		String apiURL = apiURL();
		
		// The query travels in the POST body, not in the URL. For start index 20 and no default
		// user, the URL is apiURL + "/search/20/0".
		return apiURL == null ? null : ( new StringBuilder() )
			.append(apiURL())
			.append("/search")
			.append( "/" + Integer.toString(getDataStartIndex()))
			.append(UserManager.defaultManager == null ?
			"/0" :
			"/" + UserManager.defaultManager.getValue())
			.toString();
	}
	
	@Override
	public boolean isGettingData()
	{
		return _isGettingData;
	}
	
	@Override
	public void setIsGettingData(boolean value)
	{
		// Listeners are notified only on an actual change, so repeated calls with the same value
		// are silent.
		if(_isGettingData == value)
			return;
		
		_isGettingData = value;
		
		// Forward the change to the inner object.
		if(feedListener != null)
			feedListener.feedIsGettingDataChanged(value);
	}
	
	

	
	/****** Update Data Methods ******/
	
	@Override
	public void updateData() 
	{
		// The updating flag must be raised before getData, because addEpisodes and addShows check
		// it to clear the old results.
		setUpdating(true);
		
		// Update the start index
		setGetDataStartIndex(0);
		getData();
	}
	
	/** Set the GetDataStartIndex directly (without any extra boolean flags or logic).
	 * @param i The new GetDataStartIndex.
	 */
	protected void setGetDataStartIndex(int i)
	{
		// Check if the new index is equals to the old.
		if(_getDataStartIndex == i)
			return;
		
		// Set the index.
		_getDataStartIndex = i;
	}

	@Override
	public boolean isUpdatingData() 
	{
		return _isUpdating;
	}

	@Override
	public void expandUpdateData() 
	{		
	}

	/**
	 * Expanding an update is not supported here. The start index is always 0 and there is never
	 * more update data.
	 */
	@Override
	public int getUpdateDataStartIndex() 
	{
		return 0;
	}

	@Override
	public boolean getUpdateHasMoreData() 
	{
		return false;
	}

	
	/****** IExpandableGetData Methods ******/
	
	@Override
	public void expandGetData() 
	{
		// Set the new DataStartIndex
		_getDataStartIndex += 10;
		
		// Set the 'expanding/loading more data' flag.
		setIsExpandingGettingData(true);
		
		getData();		
	}
	
	@Override
	public int getDataStartIndex()
	{
		return _getDataStartIndex;
	}
	
	@Override
	public boolean getHasMoreData()
	{
		return _hasMoreData;
	}
	
	
	/****** IShowsCollection Properties ******/
	
	// MARK: Properties
	public boolean getHasMoreShows()
	{
		return _hasMoreShows;
	}
	
	// MARK: Shows Management
	public void addShows(List<Show> shows)
	{
		List<Integer> insertedShowsIndexes = new ArrayList<Integer>();
		
		if(_shows == null)
			_shows = new ArrayList<Show>();
		
		// Clear the data in case of 'updating'
		if(isUpdatingData())
			removeShows();
		
		// Add the shows to the saved shows list.
		_shows.addAll(shows);
		
		// Extract the inserted shows' indexes
		for(int i = 0; i < shows.size(); i++)
			insertedShowsIndexes.add(new Integer(_shows.size() - shows.size() + i));
		
		// Forward the change to the within object
		if(feedListener != null)
			feedListener.feedShowsInseretedAtIndexes(insertedShowsIndexes);
	}
	
	/**
	 * This method 'forcefully' removes the shows within the saved shows list.
	 * This will remove ALL the shows.
	 */
	public void removeShows()
	{
		if(_shows == null)
			return;
		
		// Extract the removed shows' indexes
		List<Integer> itemsToRemove = new ArrayList<Integer>();
		
		for(int i = 0; i < _shows.size(); i++)
			itemsToRemove.add(i);
		
		_shows.clear();
		
		// Send to the withing object
		if(feedListener != null)
			feedListener.feedShowsRemovedAtIndexes(itemsToRemove);
	}
	
    @Override
    public void connectionSucceeded(MPCConnection connection)
    {
    	if(connection.type == MPCConnectionType.Feed)
    	{
    		// Parse the results.
    		SearchJSON json = new SearchJSON(connection.responseString);
    		
    		if(json.result)
    		{
    			// Add the new episodes.
    			List<Episode> responseEpisodes = json.getEpisodes();
    			
    			if(responseEpisodes.isEmpty())
    			{
    				// An empty page undoes the last step. At index 20 it drops back to 10, so the
    				// next expand asks for 20 again. A first page stays at 0, so an expand for more
    				// channels or shows asks for the next page, not the first one again. A refresh
    				// with no results clears the old ones.
    				if(isUpdatingData())
    					removeEpisodes();
    				if(_getDataStartIndex > 0)
    					_getDataStartIndex -= 10;
    				_hasMoreData = false;
    			}
    			else
    			{
    				_hasMoreData = true;
    				addEpisodes(responseEpisodes);
    			}
    			
    			// Add the new shows
    			List<Show> respnseShows = json.getShows();
    			
    			if(respnseShows.isEmpty())
    			{
    				if(isUpdatingData())
    					removeShows();
    				_hasMoreShows = false;
    			}
    			else
    			{
    				_hasMoreShows = true;
    				addShows(respnseShows);
    			}
    			
    			// Add the new channels
    			List<Channel> responseChannels = json.getChannels();
    			
    			if(responseChannels.isEmpty())
    			{
    				if(isUpdatingData())
    					removeChannels();
    				_hasMoreChannels = false;
    			}
    			else
    			{
    				_hasMoreChannels = true;
    				addChannels(responseChannels);
    			}
    		}
    		else
    		{
    			// A result of false undoes the last page step, as an empty page does, and the
    			// listener learns of the error.
    			if(_getDataStartIndex > 0)
    				_getDataStartIndex -= 10;
    			if(feedListener != null)
    			{
    				// Check the exception.
    				MPCException connectionError = new MPCException(json.error);
    				
    				// Send the exception to the inner feed listener
    				feedListener.feedFailed(connectionError);
    			}
    		}
    		
    		// Set data flags
    		setIsGettingData(false);
    		setIsExpandingGettingData(false);
    		setUpdating(false);
    	}
    }
    
	// MARK: Channels Management
    
	private void addChannels(List<Channel> responseChannels) 
	{
		List<Integer> insertedShowsIndexes = new ArrayList<Integer>();
		
		if(_channels == null)
			_channels = new ArrayList<Channel>();
		
		// Clear the data in case of 'updating'
		if(isUpdatingData())
			removeChannels();
		
		// Add the channels to the saved channels list.
		_channels.addAll(responseChannels);
		
		// Extract the inserted channels' indexes
		for(int i = 0; i < responseChannels.size(); i++)
			insertedShowsIndexes.add(new Integer(_channels.size() - responseChannels.size() + i));
		
		// Forward the change to the withing object
		if(feedListener != null)
			feedListener.feedChannelsInseretedAtIndexes(insertedShowsIndexes);
	}
	
	/**
	 * This method 'forcefully' removes the channels within the saved channels list.
	 * This will remove ALL the channels.
	 */
	public void removeChannels()
	{
		if(_channels == null)
			return;
		
		// Extract the removed channels' indexes
		List<Integer> itemsToRemove = new ArrayList<Integer>();
		
		for(int i = 0; i < _channels.size(); i++)
			itemsToRemove.add(i);
		
		_channels.clear();
		
		// Send to the within object.
		if(feedListener != null)
			feedListener.feedChannelsRemovedAtIndexes(itemsToRemove);
	}
    
    @Override
    public void connectionFailed(MPCConnection connection) 
    {
    	if(connection.type == MPCConnectionType.Feed)
    	{
			if(feedListener != null)
			{
				// Send the exception to the inner feed listener
				feedListener.feedFailed(new ConnectionException(connection._exception));
			}

			// Set data flags
			_getDataStartIndex -= 10;
			_hasMoreData = false;
			setIsGettingData(false);
			setIsExpandingGettingData(false);
			setUpdating(false);
    	}
    }

	@Override
	public void secretValueStatusChanged(SecretValueStatus status) 
	{
		// The search waits until the secret value is ready. Removing this listener afterwards
		// makes it run only once.
		if(status == SecretValueStatus.Done)
		{
			// Run the Feed.
			getData();
			
			// Remove this feed from the 'Secret' change listeners.
			DeviceManager.defaultManager.removeSecretValueListener(this);
		}
	}
	
		
	
	/****** IChannelsCollection Methods & Properties ******/
	
	/**
	 * @see raldebex.Managers.Interfaces.IChannelsCollection#getChannels()
	 */
	@Override
	public List<Channel> getChannels() 
	{
		return _channels;
	}
	
	/**
	 * @see raldebex.Managers.Interfaces.IChannelsCollection#getChannelsCount()
	 */
	@Override
	public int getChannelsCount()
	{
		// A list never created counts as zero items.
		return _channels == null ? 0 : _channels.size();
	}
	

	/****** IEpisodesCollection Methods & Properties ******/
	
	/**
	 * @see raldebex.Managers.Interfaces.IEpisodesCollection#getEpisodes()
	 */
	@Override
	public List<Episode> getEpisodes() 
	{
		return _episodes;
	}
	
	/**
	 * @see raldebex.Managers.Interfaces.IEpisodesCollection#getEpisodesCount()
	 */
	
	@Override
	public int getEpisodesCount()
	{
		return _episodes == null ? 
				0 : 
				_episodes.size();
	}
	
	@Override
	public int getShowsCount()
	{
		return _shows == null ?
				0 :
				_shows.size();
	}
	
	@Override
	public List<Show> getShows()
	{
		return _shows;
	}
	
	@Override
	public boolean isExpandingGetData()
	{
		return _isExpandingGetData;
	}
	
	@Override
	public void setIsExpandingGettingData(boolean value) 
	{
		if(_isExpandingGetData != value)
		{
			_isExpandingGetData = value;
				
			if(feedListener != null)
				feedListener.feedIsExpandingGetDataChanged(value);
		}
	}
	
	@Override
	public void addSelf()
	{
		Episode.addIEpisodesCollection(this);
	}
	
    /** Create a new feed manager object.
     * @param mgr The connection manager that the feed will use to connect to the database.
     */
	public SearchFeedManager(MPCConnectionsManager mgr)
	{
		super(mgr);
		
		// Each new instance registers itself with Episode as an episodes collection.
		addSelf();
	}
	

	public void setUpdating(boolean _isUpdating) 
	{
		if(this._isUpdating == _isUpdating)
			return;
			
		this._isUpdating = _isUpdating;
		
		// The update listener is called only when the updating state actually changes.
		if(getOnUpdateListener() != null)
			getOnUpdateListener().onUpdateIsLoadingChanged(_isUpdating);
	}

	public OnUpdateListener getOnUpdateListener() 
	{
		return _onUpdateListener;
	}

	public void setOnUpdateListener(OnUpdateListener _onUpdateListener) 
	{
		this._onUpdateListener = _onUpdateListener;
	}
    
	@Override
	public boolean hasMoreShows()
	{
		return _hasMoreShows;
	}

	@Override
	public boolean hasMoreChannels() 
	{
		return _hasMoreChannels;
	}
	
	
    // The feed query. Useful when searching for specefic keywords.
    protected String _query;
    
    // The current index of the data.
    protected int _getDataStartIndex;
    
    // The feed connection. Using to know what connection to cancel in case of more than 1 request at a time.
    protected MPCConnection _feedCon;
    
    // The loaded episodes, channels and shows.
    protected List<Episode> _episodes;
    protected List<Channel> _channels;
    protected List<Show> _shows;
    
    // The current status of the feed.
    protected boolean _isGettingData;
    protected boolean _isExpandingGetData;
    protected boolean _isUpdating;
    
    private OnUpdateListener _onUpdateListener;
	
    protected boolean _hasMoreData;
    protected boolean _hasMoreShows;
    protected boolean _hasMoreChannels;
    
    // The callback object that gets triggered after any change.
    public ISearchFeedManagerListener feedListener;

    	
}
