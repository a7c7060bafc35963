/*
 * Holds one user's profile fields and the channels and shows they follow, and exposes the two
 * follow lists through the channel and show collection interfaces. It has no paging:
 * hasMoreChannels and hasMoreShows always return false. Counts treat a null list as zero.
 */
package raldebex.DataTypes;

import java.io.Serializable;
import java.util.List;

import raldebex.Managers.Interfaces.IChannelsCollection;
import raldebex.Managers.Interfaces.IShowsCollection;

public class User implements IShowsCollection,IChannelsCollection,Serializable {

	public int ID;
	public String    Name;
	public String    Pic_Path;
	public String    Email;
	public List<Channel> FollowedChannels;
	public List<Show>    FollowedShows;
	
	
	
	@Override
	public List<Channel> getChannels() {
		return FollowedChannels;
	}
	/**
	 * Returns true when at least one of the two lists is non-null and has items. For example, null
	 * channels with two shows gives true, while null channels with an empty show list gives false.
	 */
	public boolean hasFollows()
	{
		boolean showsEmpty=false;
		boolean channelsEmpty=false;
		if(FollowedChannels==null)
			channelsEmpty=true;
		if(!channelsEmpty)
			if(FollowedChannels.size()==0)
				channelsEmpty=true;
		if(FollowedShows==null)
			showsEmpty=true;
		if(!showsEmpty)
			if(FollowedShows.size()==0)
				showsEmpty=true;
		return !showsEmpty||!channelsEmpty;
	}
	@Override
	public List<Show> getShows() {
		return FollowedShows;
	}
	@Override
	public boolean hasMoreChannels() {
		return false;
	}
	@Override
	public boolean hasMoreShows() {
		return false;
	}
	@Override
	public int getChannelsCount() {
		return FollowedChannels==null?0:FollowedChannels.size();
	}
	@Override
	public int getShowsCount() {
		return FollowedShows==null?0:FollowedShows.size();
	}
	
	
}
