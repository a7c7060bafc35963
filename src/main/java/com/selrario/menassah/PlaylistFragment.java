/*
 * Shows one playlist's episodes, with a dialog menu to load it into the player, share it, download
 * every episode or add them all to the player's playlist. setPlaylist has to run before
 * onCreateView, which starts loading through _psMngr and reads the title from its playlist.
 * updateListView points _feedMngr at the manager's playlist before the base class refreshes the
 * list. The mDeeplinking flag, given through the constructor, chooses which menu items appear, and
 * onClick shifts positions to match.
 */
package com.selrario.menassah;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.BaseAdapters.EpisodesAdapters.EpisodesBaseAdapter;
import com.selrario.menassah.Dialogs.ShareIntentCaller;
import com.selrario.menassah.customCells.MenuDialogList;
import com.selrario.menassah.customviews.MPCProgressView;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.List;

import raldebex.DataTypes.Episode;
import raldebex.DataTypes.Playlist;
import raldebex.Managers.Classes.DownloadsManager;
import raldebex.Managers.Classes.PlaylistManager;

public class PlaylistFragment extends FeedFragment implements View.OnClickListener, DialogInterface.OnClickListener {

    protected PlaylistManager _psMngr;
    /**
     * True when the fragment was opened from a shared link; it swaps the Share item for Download
     * all and Add all.
     */
    private boolean mDeeplinking = false;

    public PlaylistFragment(){

    }

    public PlaylistFragment(boolean bComingDeepLinking) {
        mDeeplinking = bComingDeepLinking;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((HeaderedActivity) getActivity()).setAllowedToShowMenu(false, true);
        setHasOptionsMenu(true);

        if(_psMngr != null)
            _psMngr.getData();
        _episodesAdapter = new EpisodesBaseAdapter(getActivity(), _feedMngr);
        _listView.setAdapter(_episodesAdapter);
        setTitle(_psMngr.getPlaylist().Name);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HeaderedActivity) getActivity()).setAllowedToShowMenu(false, true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuDialogList myMenu = new MenuDialogList(getActivity(), this);
        // Items are added only after loading has finished and the episodes are non-null; before
        // that an empty menu is shown.
        if (!_psMngr.isGettingData() && _psMngr.getPlaylist().getEpisodes() != null) {
            myMenu.addToMenuList(getActivity().getString(R.string.LoadPlaylist), R.drawable.ic_load_playlist);
            if (!mDeeplinking) {
                myMenu.addToMenuList(getActivity().getString(R.string.sharedialog), R.drawable.ic_menu_share);
            }

            //app opened from shared, show download and add to playlist
            if (mDeeplinking) {
                myMenu.addToMenuList(getActivity().getString(R.string.downloadAll), R.drawable.ic_menu_download_all);
                myMenu.addToMenuList(getActivity().getString(R.string.AddAllToPlaylist), R.drawable.ic_menu_add_all_to_playlist);
            }
        }

        myMenu.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The manager is created once and reports to this fragment. It is handed the playlist only
     * when that is a different object, so repeated calls with the same playlist leave it as it is.
     */
    public void setPlaylist(Playlist ps){
        if (_psMngr == null) {
            _psMngr = new PlaylistManager(new ConnectionsManager());
            _psMngr.setListener(this);
        }
        if (_psMngr.getPlaylist() != ps)
            _psMngr.setPlaylist(ps);
    }

    @Override
    public void updateListView()
    {
        // Runs before the base refresh so the list reads the playlist the manager currently holds.
        _feedMngr = _psMngr.getPlaylist();
        super.updateListView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A link's menu has no Share item, so its later positions map one case further on.
        if (mDeeplinking && which > 0)
            which++;
        // For example, a link's menu is Load 0, Download all 1, Add all 2; a tap on 1 becomes case
        // 2 and a tap on 2 becomes case 3.
        switch (which) {
            case 1:
                ShareIntentCaller.showShareDialog(getActivity(), null, String.valueOf(_psMngr.getPlaylist().getID()));
                break;
            case 3:
                MPCPlayer.getEpisodesPlayer().addAllToPlaylist(_psMngr.getPlaylist().getItems());
                break;
            case 2:
                List<Episode> episodes =  _psMngr.getPlaylist().getEpisodes();
                // Each episode gets its own download with a new progress view created on
                // Home.sharedActivity.
                for (Episode ep : episodes) {
                    DownloadsManager.sharedManager.download(ep, new MPCProgressView(Home.sharedActivity));
                }

                break;
            case 0:
                // Loading makes this playlist the player's playlist and starts playback at once.
                Playlist ps = _psMngr.getPlaylist();
                MPCPlayer.getEpisodesPlayer().setPlaylist(ps);
                MPCPlayer.getEpisodesPlayer().play();
                break;
        }
    }


}
