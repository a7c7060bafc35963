/*
 * Feed manager for a single channel page. It builds the feed URL from the feed type string, the
 * channel ID, the subtype string, the paging start index and the default user value. When a Feed
 * response succeeds, it can replace the channel's metadata, append the returned shows, and tell an
 * IChannelFeedListener which indexes were inserted or removed. It then hands every response to the
 * base class. Whether more shows exist depends on whether the last page returned any.
 */
package raldebex.Managers.Classes;

import JSON.ChannelFeedJSON;

import java.util.ArrayList;
import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Channel;
import raldebex.DataTypes.Show;
import raldebex.Enums.FeedSubType;
import raldebex.Enums.FeedType;
import raldebex.Enums.MPCConnectionType;
import raldebex.Managers.Interfaces.IChannelFeedListener;
import raldebex.Managers.Interfaces.IShowsCollection;

public class ChannelFeedManager extends MPCFeedManagerBase implements IShowsCollection {

	@Override
	public List<Show> getShows() {
		
		return _shows;
	}

	@Override
	public int getShowsCount() {
		return _shows==null?0:_shows.size();
	}

	@Override
	public boolean hasMoreShows() {
		return _hasMoreShows;
	}

	private Channel _channel;
	
	public boolean getHasMoreShows() {
		return _hasMoreShows;
	}

	private boolean _hasMoreShows;
	private List<Show> _shows;

	public ChannelFeedManager(MPCConnectionsManager mgr) {
		super(mgr);
		_feedType=FeedType.Channel;
		_feedSubType=FeedSubType.Home;
	}

	/**
	 * Episodes and shows are cleared only when a different channel ID replaces an existing channel
	 * while episodes are loaded. A new object with the same ID keeps the data. The listener hears
	 * of any change of reference.
	 */
	public void setChannel(Channel channel)
	{
		if(_channel!=channel)
		{
			if(_channel!=null)
				if(_episodes!=null)
					if(_channel.ID!=channel.ID)
					{
						removeEpisodes();
						removeShows();
					}
			_channel=channel;
			
			if(this.feedListener!=null)
				if(this.feedListener instanceof IChannelFeedListener)
					((IChannelFeedListener)this.feedListener).feedChannelChanged(channel);
		}
	}

	@Override
	public void setFeedSubType(FeedSubType subType) {
		
		super.setFeedSubType(subType);
			if(_feedSubType!=subType)
			{
				removeShows();
			}
			
	}
	public Channel getChannel()
	{
		return _channel;
	}

	@Override
	protected String feedURL() {
		StringBuilder stringBuilder=new StringBuilder();
		
		String apiURL=apiURL();
		// A null API URL makes the whole feed URL null rather than a partial path.
		if(apiURL == null)
			return null;
		stringBuilder.append(apiURL());
		stringBuilder.append(this.getFeedTypeString());
		
		if(getChannel()!=null)
		{
			stringBuilder.append("/"+ Integer.toString( this.getChannel().ID));
		}
		
		
		
		stringBuilder.append(this.getFeedSubTypeString());
		// The start index lets repeated requests page through the feed.
		stringBuilder.append("/"+getDataStartIndex());
		
		if(UserManager.defaultManager==null)
			stringBuilder.append("/0");
		else
			stringBuilder.append("/"+UserManager.defaultManager.getValue());
		
		return stringBuilder.toString();
	}
	/**
	 * During an update, the shows already held are cleared first, so a refresh replaces them
	 * instead of appending. The new indexes count from the end of the list. For example, with 3
	 * shows held and 2 new ones, the indexes are 3 and 4; when updating, they are 0 and 1.
	 */
	public void addShows(List<Show> shows) {
		
		List<Integer> insertedShowsIndexes=new ArrayList<Integer>();
		
		if(_shows==null)
			_shows=new ArrayList<Show>();
		
		if(isUpdatingData())
			removeShows();
		
		_shows.addAll(shows);
		
		for(int i=0;i<shows.size();i++)
			insertedShowsIndexes.add(new Integer(_shows.size()-shows.size()+i));
		
		if(this.feedListener!=null)
			if(this.feedListener instanceof IChannelFeedListener)
				((IChannelFeedListener)this.feedListener).feedShowsInseretedAtIndexes(insertedShowsIndexes);
		
	}
	/**
	 * Records every former index from 0 to n-1, clears the list, then reports those indexes. If
	 * the list was already empty, the listener receives an empty list.
	 */
	public void removeShows()
	{
		if(_shows!=null)
		{
			List<Integer> itemsToRemove= new ArrayList<Integer>();
			for(int i=0;i<_shows.size();i++)
				itemsToRemove.add(i);
			
			_shows.clear();
			
			if(this.feedListener!=null)
				if(this.feedListener instanceof IChannelFeedListener)
					((IChannelFeedListener)this.feedListener).feedShowsRemovedAtIndexes(itemsToRemove);
		}
	
	}
	
	@Override
	public void connectionSucceeded(MPCConnection connection) {
		if(connection.type==MPCConnectionType.Feed)
		{
			ChannelFeedJSON json=new ChannelFeedJSON(connection.responseString);
			if(json.result)
			{
				Channel channel=json.getChannel();
				// The parsed channel takes the current channel's ID, so setChannel sees the same
				// ID and keeps the loaded shows and episodes. A blank name leaves the current
				// channel in place.
				channel.ID=getChannel().ID;
				if(channel.Name != null && !channel.Name.equals(""))
				{
					setChannel(channel);
				}
				List<Show> shows=json.getShows();
				// An empty page marks the end of the shows.
				if(shows.isEmpty())
				{
					_hasMoreShows=false;
				}
				else
				{
					_hasMoreShows=true;
					addShows(shows);
				}
				
				
			}
			
		}
		// The base class receives every response, Feed or not, after the shows are handled.
		super.connectionSucceeded(connection);
		
		
		
		
	}

	@Override
	public void connectionFailed(MPCConnection connection) {
		
		super.connectionFailed(connection);
		
	}






}
