package raldebex.DataTypes;

import java.util.List;

import raldebex.Managers.Interfaces.IChannelsCollection;
import raldebex.Managers.Interfaces.IShowsCollection;

/**
 * The shows and channels suggested to a user who follows nothing. The lists given to the setters
 * are the ones returned, so removing from them changes the suggestions.
 */
public class Suggestions implements IShowsCollection,IChannelsCollection {

	private List<Channel> _channels;
	private List<Show>    _shows;

	public void setChannels(List<Channel> channels) {
		_channels = channels;
	}

	public void setShows(List<Show> shows) {
		_shows = shows;
	}

	@Override
	public List<Channel> getChannels() {
		return _channels;
	}
	@Override
	public List<Show> getShows() {
		return _shows;
	}
	/**
	 * Always false: suggestions come in one page.
	 */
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
		return _channels==null?0:_channels.size();
	}
	@Override
	public int getShowsCount() {
		return _shows==null?0:_shows.size();
	}

}
