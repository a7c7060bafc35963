/*
 * Shows one channel's feed in a single list that switches between a shows adapter and an episodes
 * adapter. setChannel has to run before the view is created: it builds the ChannelFeedManager that
 * the FeedFragment base keeps in _feedMngr and subscribes this fragment to its updates and channel
 * callbacks. On the first creation onCreateView asks the manager for data and starts in episodes
 * mode. When the view is rebuilt after the data has loaded, it redraws the channel details and
 * sets a fresh adapter for the current mode. The segmented switch drives setFeedViewType, and
 * channel callbacks refresh the details cell and the title.
 */
package com.selrario.menassah;

import Font.Farsi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.BaseAdapters.EpisodesAdapters.ChannelFeedEpisodesAdapter;
import com.selrario.BaseAdapters.ShowsAdapters.ChannelFeedShowsAdapter;
import com.selrario.menassah.customCells.ChannelDetailsCell;
import com.selrario.menassah.customviews.SegmentedButtons;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.List;

import raldebex.DataTypes.Channel;
import raldebex.Enums.FeedViewType;
import raldebex.Managers.Classes.ChannelFeedManager;
import raldebex.Managers.Classes.MPCFeedManagerBase;
import raldebex.Managers.Interfaces.IChannelFeedListener;
import raldebex.Managers.Interfaces.IShowsCollection;

public class ChannelFeedFragment extends FeedFragment implements IChannelFeedListener
{
	protected ChannelDetailsCell _channelDetailsCell; 
	protected SegmentedButtons _showEpisodeSwitch;
	/**
	 * The current list mode; setFeedViewType compares against it so that choosing the same mode
	 * again does not rebuild the adapter.
	 */
	protected FeedViewType _viewType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// create switch to switch between shows and episodes
		if (_showEpisodeSwitch == null)
		{
			// Kept in a field and built only while null, so it survives view recreation. Index 0
			// means shows and 1 means episodes, matching onSegmentedIndexChanged, and starting on
			// 1 matches the episodes mode chosen below.
			_showEpisodeSwitch = new SegmentedButtons(getActivity());
			_showEpisodeSwitch.addItem(getString(R.string.Shows));
			_showEpisodeSwitch.addItem(getString(R.string.Episodes));
			_showEpisodeSwitch.setOnSegmentedIndexChanged(this);
			_showEpisodeSwitch.setSelectedIndex(1);
		}
		
		Farsi.convertViewtoArabic(this.getShowEpisodeSwitchCell());
		Farsi.convertViewtoArabic(this.getChannelDetailsCell().getView());
		
		// load initial view
		if(this.IsLoaded() == false)
		{
			((ChannelFeedManager)_feedMngr).getData();
			// Starts on episodes with a generic title until feedChannelChanged sets the channel's
			// name.
			this.setFeedViewType(FeedViewType.Episodes);
			this.setTitle(getString(R.string.ChannelTitle));
		}
		else
		{
			this.feedChannelChanged(((ChannelFeedManager)_feedMngr).getChannel());
			
			// force feed to reset the view
			FeedViewType previousType = _viewType;
			// Setting None first makes the inequality check in setFeedViewType pass, so the new
			// list view gets a fresh adapter even though the mode is unchanged.
			_viewType = FeedViewType.None;
			this.setFeedViewType(previousType);
		}
		
		return v;
	}
	
	@Override
	public boolean hasResults() 
	{
		// True when either collection has at least one item; the cast requires the manager to
		// implement IShowsCollection, or a ClassCastException is thrown.
		return (_feedMngr.getEpisodesCount() != 0) || (((IShowsCollection)_feedMngr).getShowsCount() != 0);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		if(_feedMngr != null)
		{
			boolean s = _feedMngr instanceof ChannelFeedManager;
		}
	}
	
	/**
	 * Created on first use, so onCreateView and an early channel callback can both reach it in
	 * either order.
	 */
	public ChannelDetailsCell getChannelDetailsCell()
	{
		if(_channelDetailsCell == null)
			_channelDetailsCell = new ChannelDetailsCell(getActivity());
		
		return _channelDetailsCell;
	}
	
	public View getShowEpisodeSwitchCell()
	{
		return _showEpisodeSwitch.getView();
	}
	
	/**
	 * Choosing shows does nothing when the manager lacks IShowsCollection, which leaves the
	 * previous adapter in place; None changes nothing in the list.
	 */
	public void setFeedViewType(FeedViewType type)
	{
		if(_viewType != type)
		{
			_viewType = type;
			
			switch (_viewType)
			{
			case Shows:
				if(_feedMngr instanceof IShowsCollection)
				{
					ChannelFeedShowsAdapter showsAdapter = new ChannelFeedShowsAdapter(getActivity(), (IShowsCollection)_feedMngr, this);
					_listView.setAdapter(showsAdapter);
				}
				break;
				
			case Episodes:
				ChannelFeedEpisodesAdapter episodeAdapter = new ChannelFeedEpisodesAdapter(getActivity(), _feedMngr, this);
				_listView.setAdapter(episodeAdapter);
				break;
			case None:
			default:
				break;
			}
		}
	}
	
	/**
	 * Replaces the manager with one for a channel that has only its ID set; the name and details
	 * arrive later through feedChannelChanged. This fragment becomes both the update listener and
	 * the feed listener.
	 */
	public void setChannel(int ChannelID)
	{
		_feedMngr = new ChannelFeedManager(new ConnectionsManager());
		((MPCFeedManagerBase)_feedMngr).setOnUpdateListener(this);
		Channel channel = new Channel();
		channel.ID = ChannelID;
		((ChannelFeedManager)_feedMngr).setChannel(channel);
		((ChannelFeedManager)_feedMngr).feedListener = this; 
	}
	
	
	/**
	 * Shows being added or removed does not update the list here.
	 */
	@Override
	public void feedShowsRemovedAtIndexes(List<Integer> indexes) 
	{
		// do nothing
	}
	
	@Override
	public void feedShowsInseretedAtIndexes(List<Integer> indexes) 
	{
		// do nothing
	}

	@Override
	public void feedChannelChanged(Channel channel) 
	{
		this.getChannelDetailsCell().setChannel(channel);
		this.setTitle(channel.Name);
	}
	
	@Override
	public void onSegmentedIndexChanged(SegmentedButtons sender, int index)
	{
		// Events from any other segmented control are passed to the base class.
		if(sender == _showEpisodeSwitch)
		{
			if (index == 0) // shows
			{
				this.setFeedViewType(FeedViewType.Shows);
			}
			else if (index == 1) // episodes
			{
				this.setFeedViewType(FeedViewType.Episodes);
			}
		}
		else
		{
			super.onSegmentedIndexChanged(sender, index);
		}
	}
}
