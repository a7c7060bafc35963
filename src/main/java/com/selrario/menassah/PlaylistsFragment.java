/*
 * Lists the signed-in user's saved playlists in a pull-to-refresh list, with a dialog menu that
 * toggles the adapter's edit mode. onResume checks the shared UserManager: with status Done it
 * builds a PlaylistsManager, listens to it and starts loading. While the status is Loading, or
 * after the login screen is pushed, the fragment waits for secretValueStatusChanged, which builds
 * and loads the same way. The manager's callbacks drive the loading indicator, attach or refresh
 * the list adapter in playlistsAdded, and end the pull-to-refresh animation.
 */
package com.selrario.menassah;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selrario.BaseAdapters.PlaylistsAdapter;
import com.selrario.menassah.customCells.MenuDialogList;
import com.selrario.menassah.customviews.PullToRefreshListView;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.Connection.MPCConnection;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.PlaylistsManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.IPlaylistsManagerListener;
import raldebex.Managers.Interfaces.ISecretValueListener;
import raldebex.Managers.Interfaces.OnUpdateListener;

public class PlaylistsFragment extends MPCFragment implements IPlaylistsManagerListener, ISecretValueListener,
        PullToRefreshListView.OnRefreshListener, OnUpdateListener, DialogInterface.OnClickListener {

    protected PlaylistsManager _feedMgr;
    protected ListView _listView;
    protected PlaylistsAdapter _adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        View listView = inflater.inflate(R.layout.empty_list_channel_fragemnt, container, false);
        // The cast below assumes the chnl_list view in this layout is a PullToRefreshListView, as
        // onUpdateIsLoadingChanged assumes too.
        _listView = (ListView)listView.findViewById(R.id.chnl_list);
        ((PullToRefreshListView)_listView).setOnRefreshListener(this);
        addContentView(listView);
        setTitle(getString(R.string.playLists));
        ((HeaderedActivity)getActivity()).setAllowedToShowMenu(false, true);
        setHasOptionsMenu(true);
        setNoResultsText(getString(R.string.NoSavedPlaylists));
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuDialogList myMenu = new MenuDialogList(getActivity(), this);
        // The menu is empty until a load has created _adapter.
        if(_adapter != null){
            if(_adapter.isOnEdit()){
                myMenu.addToMenuList(getActivity().getString(R.string.Done), R.drawable.ic_menu_done);
            } else {
                myMenu.addToMenuList(getActivity().getString(R.string.Edit), R.drawable.ic_menu_edit);
            }
        }
        myMenu.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HeaderedActivity)getActivity()).setAllowedToShowMenu(false, true);

        // Creates the shared UserManager on first use so the status checks below have a manager to
        // ask.
        if(UserManager.defaultManager == null)
            UserManager.defaultManager = new UserManager(new ConnectionsManager());

        if(UserManager.defaultManager.getStatus() == SecretValueStatus.Done)
        {
            // Each resume with status Done creates a fresh manager, so an adapter attached on an
            // earlier resume still holds the old one until playlistsAdded swaps it.
            _feedMgr = new PlaylistsManager(new ConnectionsManager());
            _feedMgr.setListener(this);
            _feedMgr.setOnUpdateListener(this);
            // This _adapter is not put on the list here; playlistsAdded attaches its own adapter
            // when the list has none, and only onClick sets _adapter on the list.
            _adapter = new PlaylistsAdapter(getActivity(), _feedMgr);
            _feedMgr.getData();
        }
        else if(UserManager.defaultManager.getStatus() == SecretValueStatus.Loading)
        {
            // Waits for sign-in to finish; secretValueStatusChanged then builds the manager and
            // loads.
            UserManager.defaultManager.addSecretValueListener(this);
        }
        else if (getActivity() instanceof HeaderedActivity && !hasShowedLogin) {
            ((Home) getActivity()).addContentFragment(new LoginFragment(), true);
            UserManager.defaultManager.addSecretValueListener(this);
            // hasShowedLogin limits pushing LoginFragment to one such resume; later resumes
            // without sign-in show the sign-in message instead.
            hasShowedLogin = true;
        }
        else
        {
            setNoResultsText(getString(R.string.PleaseSignIn));
            previewNoResults(true);
        }
    }

    @Override
    public void isGettingDataChanged(boolean value) {
        previewLoading(value);
    }

    @Override
    public void playlistsAdded() {
        if(_listView != null && getActivity() != null)
        {
            ListAdapter adapter = _listView.getAdapter();
            // The first load attaches a new adapter, and later loads refresh the existing one.
            // ListView wraps an adapter in HeaderViewListAdapter when header or footer views are
            // present, so the wrapped adapter is checked as well. The collection is set when the
            // adapter holds another one, such as an earlier resume's manager.
            if(adapter == null)
            {
                _listView.setAdapter(new PlaylistsAdapter(getActivity(), _feedMgr));
            }
            else
            {
                if(adapter instanceof PlaylistsAdapter) {
                	if(((PlaylistsAdapter) adapter).getPlaylistsCollection() != _feedMgr)
                		((PlaylistsAdapter) adapter).setIPlaylistsCollection(_feedMgr);
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
                else if (adapter instanceof HeaderViewListAdapter)
                {
                    ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                    if (wrappedAdapter instanceof PlaylistsAdapter)
                    {
                    	if(((PlaylistsAdapter) wrappedAdapter).getPlaylistsCollection() != _feedMgr)
                    		((PlaylistsAdapter) wrappedAdapter).setIPlaylistsCollection(_feedMgr);
                        ((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
                    }
                }
            }

            if(getActivity() != null)
                setNoResultsText(getString(R.string.NoSavedPlaylists));
            // Shows the no-results text when hasResults is false, for example when the loaded list
            // has zero playlists.
            previewNoResults(!hasResults());
        }
    }

    @Override
    public boolean hasResults() {
        // A missing manager, a null list or an empty list all count as no results.
        return _feedMgr != null
                && _feedMgr.getPlaylists() != null && _feedMgr.getPlaylists().size() != 0;
    }

    @Override
    public void playlistsFailed(Exception ex) {
        //to be implemented
    }

    @Override
    public void secretValueStatusChanged(SecretValueStatus status) {
        // The new status value is not inspected; any change rebuilds the manager and reloads,
        // with the same listeners as onResume.
        if(getActivity() != null)
        {
            _feedMgr = new PlaylistsManager(new ConnectionsManager());
            _feedMgr.setListener(this);
            _feedMgr.setOnUpdateListener(this);
            _adapter = new PlaylistsAdapter(getActivity(), _feedMgr);
            _feedMgr.getData();
        }
    }

    @Override
    public void secretValueSucceeded() {
    }

    @Override
    public void secretValueIsLoading(boolean value) {

    }

    @Override
    public void secretValueFailed(MPCConnection connection) {

    }

    @Override
    public void onUpdateIsLoadingChanged(boolean value) {
        // The refresh animation ends only once the update's loading flag turns false.
        if(!value)
            ((PullToRefreshListView)_listView).onRefreshComplete();
    }

    @Override
    public void onRefresh() {

        // Pulling before any manager exists starts no update.
        if(_feedMgr != null)
            _feedMgr.updateData();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which)
        {
            // Position 0 is the only item (Edit or Done). Re-setting _adapter on the list redraws
            // the rows in the new mode and replaces any adapter that playlistsAdded attached.
            case 0:
                //onEdit
                _adapter.setOnEdit(!_adapter.isOnEdit());
                _listView.setAdapter(_adapter);
                break;
            default:
                // Any other position closes the dialog without an action.
                dialog.cancel();
                break;
        }
    }
}
