/*
 * Turns the feed fragment into a search screen with a text box and a three-way switch for
 * Channels, Shows and Episodes. The switch only swaps which adapter the list uses over the same
 * feed manager. setSearchText creates a SearchFeedManager on first use, registers this fragment as
 * its listener, syncs the box, sets the query and fetches data. The manager reports query changes
 * back through feedQueryChanged. The show and channel insert and remove callbacks are left empty.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selrario.BaseAdapters.ChannelsAdapters.ChannelsBaseAdapter;
import com.selrario.BaseAdapters.EpisodesAdapters.EpisodesBaseAdapter;
import com.selrario.BaseAdapters.ShowsAdapters.ShowsBaseAdapter;
import com.selrario.menassah.customviews.SegmentedButtons;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.List;

import raldebex.Enums.FeedViewType;
import raldebex.Managers.Classes.SearchFeedManager;
import raldebex.Managers.Interfaces.IChannelsCollection;
import raldebex.Managers.Interfaces.ISearchFeedManagerListener;
import raldebex.Managers.Interfaces.IShowsCollection;

public class SearchFragment extends FeedFragment implements ISearchFeedManagerListener
{
	protected View _btnSearch;
	protected SegmentedButtons _switch;
	protected EditText _txtSearch;
	/**
	 * Remembers the adapter kind in use so setFeedViewType can skip repeated requests; None means
	 * no adapter has been chosen yet.
	 */
	protected FeedViewType _viewType = FeedViewType.None;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View parent = super.onCreateView(inflater, container, savedInstanceState);
		
		_switch = new SegmentedButtons(getActivity());
		_switch.addItem(getString(R.string.Channels));
		_switch.addItem(getString(R.string.Shows));
		_switch.addItem(getString(R.string.Episodes));
		// Index 2 is Episodes, matching the view type applied below, so the switch and the list
		// agree when the screen opens.
		_switch.setSelectedIndex(2);
		_switch.setOnSegmentedIndexChanged(this);
		addContentView(_switch.getView(),0);
		Farsi.convertViewtoArabic(_switch.getView());
		
		View searchView = inflater.inflate(R.layout.search_layout, container, false);
		
		_txtSearch = (EditText) searchView.findViewById(R.id.txtSearch_searchLayout);
		MPCStyles.setInputFilter(_txtSearch);
		
		_txtSearch.setHorizontallyScrolling(true);
		_btnSearch = searchView.findViewById(R.id.btnSearch_searchLayout);
		_btnSearch.setOnClickListener(this);
		
		Farsi.convertViewtoArabic(searchView);
				
		setTitleView(searchView);
		// Reset to None because the field survives view recreation. If it still held Episodes, the
		// equality guard would skip setting an adapter on the new list view.
		_viewType = FeedViewType.None;
		setFeedViewType(FeedViewType.Episodes);
		
		setNoResultsText(getString(R.string.NoSearchResultsMsg));
		
		return parent;
	}
	
	@Override
	public boolean hasResults() {
		// True when any of the three counts is nonzero; for example, zero episodes and three shows
		// still counts as having results. The casts require the manager to implement both
		// collection interfaces.
		return _feedMngr.getEpisodesCount() != 0 || ((IShowsCollection)_feedMngr).getShowsCount() != 0 || ((IChannelsCollection)_feedMngr).getChannelsCount() != 0;
	}
	
	public void setFeedViewType(FeedViewType type){
		// Asking for the type already shown does nothing. For Channels or Shows, a manager lacking
		// the matching interface leaves the list on its previous adapter.
		if(_viewType != type){
			_viewType = type;
			switch(_viewType){
			case Channels:
				if(_feedMngr instanceof IChannelsCollection)
				{
					ChannelsBaseAdapter episodeAdapter = new ChannelsBaseAdapter(getActivity(), (IChannelsCollection)_feedMngr);
					
					_listView.setAdapter(episodeAdapter);
				}
				break;

			case Shows:
				if(_feedMngr instanceof IShowsCollection)
				{
					ShowsBaseAdapter episodeAdapter = new ShowsBaseAdapter(getActivity(), (IShowsCollection)_feedMngr);			
					_listView.setAdapter(episodeAdapter);
				}
				break;
			
			case Episodes:
				EpisodesBaseAdapter episodeAdapter = new EpisodesBaseAdapter(getActivity(), _feedMngr);			
				_listView.setAdapter(episodeAdapter);
				break;
			}
		}
	}
	
	public void setSearchText(String query){
		// The manager is created on the first query, which may come before any click, and this
		// fragment is registered for both feed and update events.
		if(_feedMngr == null){
			_feedMngr =   new SearchFeedManager(new ConnectionsManager());
			((SearchFeedManager)_feedMngr).feedListener = this;
			((SearchFeedManager)_feedMngr).setOnUpdateListener(this);
		}
		
		// The box is rewritten only when the text differs ignoring case. For example, a query of
		// "news" leaves a typed "News" untouched.
		if(_txtSearch != null && !_txtSearch.getText().toString().equalsIgnoreCase(query)){
			_txtSearch.setText(query);
		}
		((SearchFeedManager)_feedMngr).setQuery(query);
		((SearchFeedManager)_feedMngr).getData();
	}

	@Override
	public void onClick(View v) {
		// The search button submits the typed text; every other click goes to the feed fragment's
		// own handling.
		if (v.getId() == _btnSearch.getId())
		{
			setSearchText(_txtSearch.getText().toString());
		}
		else 
		
		{
			super.onClick(v);
		}
	}

	@Override
	public void feedShowsRemovedAtIndexes(List<Integer> indexes) {
		
	}

	@Override
	public void feedShowsInseretedAtIndexes(List<Integer> indexes) {
		
	}

	@Override
	public void feedChannelsInseretedAtIndexes(List<Integer> indexes) {
		
	}

	@Override
	public void feedChannelsRemovedAtIndexes(List<Integer> indexes) {
		
	}

	@Override
	public void feedQueryChanged(String query) {
		if(_txtSearch != null){
			// Shows the manager's stored query rather than the argument, so the box matches what
			// the manager will search for.
			_txtSearch.setText(((SearchFeedManager)_feedMngr).getQuery());
		}
		Farsi.convertViewtoArabic(_txtSearch);
	}

	@Override
	public void onSegmentedIndexChanged(SegmentedButtons sender, int index) {
		if(sender == _switch){
			// Switch positions map in order: 0 is Channels, 1 is Shows, 2 is Episodes; any other
			// index changes nothing.
			if(index == 0){
				setFeedViewType(FeedViewType.Channels);
			}else if(index == 1){
				setFeedViewType(FeedViewType.Shows);
			}
			else if(index == 2){
				setFeedViewType(FeedViewType.Episodes);
			}
		}else{
			// Events from segmented controls other than this switch are left to the base feed
			// fragment.
			super.onSegmentedIndexChanged(sender, index);
		}
	}

}
