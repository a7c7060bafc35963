/*
 * Shows the signed-in user's feed, or suggested shows or channels, in the list inherited from
 * FeedFragment. On resume it checks the shared UserManager's status. When that is Done it loads
 * the feed if needed, then shows suggestions or episodes. When it is Loading it waits for a status
 * callback, and otherwise it opens the login screen once or shows a sign-in message. A two-item
 * segmented switch and the suggest type field decide which suggestion adapter fills the list. Feed
 * replies arrive through listener callbacks that call the same view methods.
 */
package com.selrario.menassah;

import Font.Farsi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.BaseAdapters.ChannelsAdapters.SuggestedChannelsAdapter;
import com.selrario.BaseAdapters.EpisodesAdapters.FeedEpisodesAdapter;
import com.selrario.BaseAdapters.ShowsAdapters.SuggestedShowsAdapter;
import com.selrario.menassah.customviews.SegmentedButtons;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.Suggestions;
import raldebex.Enums.FeedType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserFeedManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.ISecretValueListener;

public class UserFeedFragment extends FeedFragment implements ISecretValueListener,SuggestedChannelsAdapter.ISuggest,UserFeedManager.onSuggestListener {
		
    /**
     * Two-item switch: index 0 is channels and index 1 is shows, in the order the items are added.
     */
    protected SegmentedButtons _suggestSwitch;

	/**
	 * Holds only Show or Channel, and is null until the switch is first built.
	 */
	private FeedType _suggestType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The feed manager is created only once, so a recreated view keeps the data it has already
        // loaded.
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        
        if(_feedMngr == null) {
			UserFeedManager feed = new UserFeedManager(new ConnectionsManager());
			feed.feedListener = this;
			feed.setOnSuggestListener(this);
			feed.setOnUpdateListener(this);
			_feedMngr = feed;
		}
        
        this.setTitle(getString(R.string.myFeed)); 
        
        // The switch starts on index 1 (shows), which matches the Show type set just after it.
        if(_suggestSwitch == null){
    		_suggestSwitch = new SegmentedButtons(getActivity());
    		_suggestSwitch.addItem(getString(R.string.SuggestedChannels));
    		_suggestSwitch.addItem(getString(R.string.SuggestedShows));
    		_suggestSwitch.setSelectedIndex(1);
    		_suggestSwitch.setOnSegmentedIndexChanged(this);
    		Farsi.convertViewtoArabic(_suggestSwitch.getView());

    		setSuggestType(FeedType.Show);
    	}
        
        return parent;
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();            	   	    	
	
    	// Creates the shared UserManager on first use, so the status check below never reads a
    	// null.
    	if(UserManager.defaultManager == null)
    		UserManager.defaultManager = new UserManager(new ConnectionsManager());
    	
    	if(UserManager.defaultManager.getStatus() == SecretValueStatus.Done)
    	{
    		if(!IsLoaded())//reload the feed if it is not loaded
    			((UserFeedManager) _feedMngr).getData();		
    		
    		// A recreated list shows the suggestions again when the last reply had some, and the
    		// feed otherwise.
    		onFeedSuggestionsReady(((UserFeedManager) _feedMngr).getSuggestions());
    	}
		else if(UserManager.defaultManager.getStatus() == SecretValueStatus.Loading)
			UserManager.defaultManager.addSecretValueListener(this);
		else if(getActivity() instanceof HeaderedActivity && !hasShowedLogin)
		{
			// Checked as HeaderedActivity but cast to Home, so any other HeaderedActivity would
			// throw here.
			Home homeAct = (Home)getActivity(); 
	        homeAct.addContentFragment(new LoginFragment(), true);
			UserManager.defaultManager.addSecretValueListener(this);
			// Stops the login screen from being pushed again on every later resume.
			hasShowedLogin = true;
		}
		else
		{
			setNoResultsText(getString(R.string.PleaseSignIn));
			previewNoResults(true);
		}
    }
    
    /**
     * Reports results unconditionally, whatever the manager currently holds.
     */
    @Override
    public boolean hasResults()
    {
    	return true;
    }

	public void viewFeed() {

		// The episode adapter is built once and reused for every later switch back to the feed.
		if(_episodesAdapter == null) 
    		_episodesAdapter = new FeedEpisodesAdapter(getActivity(), _feedMngr, this); 
		updateListView();
		    
    }
	
	public void viewSuggestedShows()
    {
    	// Each call builds a fresh adapter from the manager's current suggestions.
    	SuggestedShowsAdapter adapter = new SuggestedShowsAdapter(getActivity(), ((UserFeedManager) _feedMngr).getSuggestions());
    	adapter.setSuggestParent(this);
    	_listView.setAdapter(adapter);

    	setSuggestType(FeedType.Show);
    }
    
    public void viewSuggestedChannels()
    {
    	SuggestedChannelsAdapter adapter = new SuggestedChannelsAdapter(getActivity(), ((UserFeedManager) _feedMngr).getSuggestions());
    	adapter.setSuggestParent(this);
    	_listView.setAdapter(adapter);
    	
    	setSuggestType(FeedType.Channel);
    }
    
    @Override
	public void secretValueStatusChanged(SecretValueStatus status)
	{			
		// When sign-in completes after a wait, this fetches the feed, and the manager's callbacks
		// then fill the list.
		if(status == SecretValueStatus.Done && _feedMngr != null && _feedMngr instanceof UserFeedManager) 
			((UserFeedManager) _feedMngr).getData();
	}
    
    @Override
    public View getSuggestSwitch()
    {
		return _suggestSwitch.getView();
    }
    
    @Override
	public void feedItemsInsertedAtIndexes(List<Integer> indexes) {
		
		// With at least one episode the feed replaces any suggestions; with zero the base class
		// handles the insert.
		if(_feedMngr.getEpisodesCount() > 0)//items were inserted
			viewFeed();		
		else//nothing were inserted
			super.feedItemsInsertedAtIndexes(indexes);
	}
	
	@Override
	public void onFeedSuggestionsReady(Suggestions suggestions) {

		// With null suggestions the episode feed is shown; otherwise the stored type picks the
		// adapter.
		if(suggestions != null) {
			if(getSuggestType() == FeedType.Show)
				viewSuggestedShows();
			else if(getSuggestType() == FeedType.Channel)
				viewSuggestedChannels();
		}
		else
			viewFeed();

	}	

	public FeedType getSuggestType() {
		return _suggestType;
	}

	public void setSuggestType(FeedType suggestType) {
		// Any type other than Show or Channel is ignored, so the switch state always maps to one
		// of the two suggestion lists.
		if(_suggestType != suggestType && (suggestType == FeedType.Show || suggestType == FeedType.Channel))			
				_suggestType = suggestType;
	}

	//empty implementation of the interface ISecretValueListener
    @Override
	public void secretValueSucceeded() {
	
	}

	//empty implementation of the interface ISecretValueListener
	@Override
	public void secretValueIsLoading(boolean value) {
	
	}

	//empty implementation of the interface ISecretValueListener
	@Override
	public void secretValueFailed(MPCConnection connection) {
	
	}

	//implements segmented index changed method
	@Override
	public void onSegmentedIndexChanged(SegmentedButtons sender, int index) {

		// Only events from this fragment's own switch change the suggestion list.
		if(sender == _suggestSwitch)
		{
			if(index == 0)
				viewSuggestedChannels();			
			else if(index == 1)
				viewSuggestedShows();
							
		}	
		
		// The base class receives every index change, including those from this switch.
		super.onSegmentedIndexChanged(sender, index);
	}
	
	
}
