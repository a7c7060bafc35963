/*
 * Shows the episode feed of a single show with a details cell for that show. setShow must run
 * before the view is built, because it creates the ShowFeedManager that onCreateView hands to the
 * adapter. The manager reports back through feedShowChanged, which fills the details cell and sets
 * the title to the show's name. On a first load the data is fetched and a generic title is shown;
 * when the feed is already loaded, the known show is applied again straight away.
 */
package com.selrario.menassah;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.BaseAdapters.EpisodesAdapters.ShowFeedEpisodesAdapter;
import com.selrario.menassah.customCells.ShowDetailsCell;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.DataTypes.Show;
import raldebex.Managers.Classes.MPCFeedManagerBase;
import raldebex.Managers.Classes.ShowFeedManager;
import raldebex.Managers.Interfaces.IShowFeedListener;

public class ShowFeedFragment extends FeedFragment implements IShowFeedListener {


    private ShowDetailsCell _showCell;

    ///////////////////////////////////////////////////////////////////// public overridden methods

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		_episodesAdapter = new ShowFeedEpisodesAdapter(getActivity(), _feedMngr, this);
		_listView.setAdapter(_episodesAdapter);
		
		// When the feed has not loaded yet, a fetch is started and a placeholder title stays until
		// feedShowChanged arrives.
		if(!IsLoaded())
		{
			((ShowFeedManager)_feedMngr).getData();
			setTitle(getString(R.string.ShowTitle));
		}else
		{
			feedShowChanged(((ShowFeedManager)_feedMngr).getShow());
		}
	
		return v;
	}

    @Override
    public void onStart() {
        super.onStart();

        if (_feedMngr != null)
        {

            if (_feedMngr instanceof ShowFeedManager)
            {
            }
        }

    }

    //////////////////////////////////////////////////////////////////////////////// public methods
	
    public void setShow(int toShowID)
    {
        // Each call replaces the manager, so any earlier feed and its listeners for this fragment
        // are dropped.
        _feedMngr = new ShowFeedManager(new ConnectionsManager());
    	((MPCFeedManagerBase)_feedMngr).setOnUpdateListener(this);
    	
    	// Only the ID is set here; the manager fills in the rest of the show later.
    	Show s = new Show();
    	s.ID = toShowID;
    	((ShowFeedManager)_feedMngr).setShow(s);
        ((ShowFeedManager)_feedMngr).feedListener = this;

    }

	@Override
	public void feedShowChanged(Show show) {
        getShowCell().setShow(show);
		setTitle(show.Name);
	}

    /**
     * The cell is made on first use from the current activity, so it needs the fragment to be
     * attached.
     */
    public ShowDetailsCell getShowCell() {
        if (_showCell == null)
        {
            _showCell = new ShowDetailsCell(getActivity());
        }

        return _showCell;
    }

    public void setShowCell(ShowDetailsCell _showCell) {
        this._showCell = _showCell;
    }

}
