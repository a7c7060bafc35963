/*
 * Shows the episode player's current playlist in a drag-sortable list, with a dialog menu to
 * remove all, download all, save as, edit and save it. onCreateView puts a DragSortListView in
 * place of the base fragment's list and binds it to the player's playlist. MyDSController and
 * _dragListener pass reorders and removals to the player, then refresh the adapter.
 * onPrepareOptionsMenu builds the menu with this fragment as its click listener, so onClick's
 * positions depend on the order in which items are added there. Both save paths run through
 * checkLoginAndDo, and a successful save marks the playlist saved.
 */
package com.selrario.menassah;

import Font.Farsi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.selrario.BaseAdapters.EpisodesAdapters.PlayerPlaylistEpisodesAdapter;
import com.selrario.menassah.Dialogs.SavePlaylistAsDialog;
import com.selrario.menassah.customCells.MenuDialogList;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlaylist;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import raldebex.DataTypes.Playlist;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.PlaylistManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.ISaveListener;

public class PlayerPlaylistFragment extends MPCListFragment implements ISaveListener, DialogInterface.OnClickListener{

    /**
     * Hides the base fragment's _listView; code here reaches the base one through super._listView.
     */
    protected DragSortListView _listView;
    protected MyDSController _dsController;

    private static final int DOWNLOAD_ALL_ITEM = 2;
    private static final int SAVE_AS_ITEM = 3;
    private static final int REMOVE_ALL_ITEM = 1;
    private static final int SAVE_ITEM = 4;
    private static final int EDIT_ITEM = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Built with no attribute set, then given the base list's layout params and cache colour
        // hint so it takes the same place and look.
        _listView = new DragSortListView(getActivity(),null);
        _listView.setLayoutParams(super._listView.getLayoutParams());
        _listView.setCacheColorHint(super._listView.getCacheColorHint());

        // swap the plain list view of the base fragment for a drag-sortable one
        ViewParent parent = super._listView.getParent();
        // The swap only happens when the base list has a ViewGroup parent; otherwise the drag list
        // is not added to any parent.
        if(parent instanceof ViewGroup)
        {
            ((ViewGroup) parent).removeView(super._listView);
            ((ViewGroup) parent).addView(_listView);
        }

        // The adapter and the drop and remove callbacks below all act on the list returned by the
        // episodes player.
        _feedMngr = MPCPlayer.getEpisodesPlayer().getPlaylist();
        PlayerPlaylistEpisodesAdapter adapter = new PlayerPlaylistEpisodesAdapter(getActivity(), _feedMngr);
        _episodesAdapter = adapter;

        _listView.setAdapter(_episodesAdapter);
        refreshTitle();
        ((HeaderedActivity) getActivity()).setAllowedToShowMenu(false, true);
        setHasOptionsMenu(true);

        // The cast holds because buildController returns a MyDSController; an override that
        // returned another controller type would throw ClassCastException here.
        _dsController = (MyDSController) buildController(_listView);
        // One controller serves as both the floating-row manager and the touch listener, so drags
        // start from its handle-detection logic.
        _listView.setFloatViewManager(_dsController);
        _listView.setOnTouchListener(_dsController);
        _listView.setDragSortListener(_dragListener);

        // Dragging and sorting stay off until the Edit menu item turns them on.
        setEditEnabled(false);
        Farsi.convertViewtoArabic(v);
        return v;
    }

    public void refreshTitle()
    {
        // The header uses the playlist's own name only when the playlist is a Playlist with a
        // non-null, non-empty Name; any other playlist type or an empty name falls back to the
        // PlayListTitle string.
        if(MPCPlayer.getEpisodesPlayer().getPlaylist() instanceof Playlist
                && (((Playlist)MPCPlayer.getEpisodesPlayer().getPlaylist()).Name != null
                && !((Playlist)MPCPlayer.getEpisodesPlayer().getPlaylist()).Name.isEmpty()))
        {
            setTitle(((Playlist)MPCPlayer.getEpisodesPlayer().getPlaylist()).Name);
        }

        else {
            setTitle(getString(R.string.PlayListTitle));
        }
    }

    protected DragSortListView.DragSortListener _dragListener = new DragSortListView.DragSortListener() {

        // Nothing changes while a row is dragged; the playlist is only reordered on drop.
        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void drop(int from, int to) {
            // For example, dropping row 0 at position 2 calls replace(0, 2) on the player's
            // playlist, and the adapter is then notified so the rows redraw in the new order.
            MPCPlayer.getEpisodesPlayer().getPlaylist().replace(from, to);
            _episodesAdapter.notifyDataSetChanged();
        }

        @Override
        public void remove(int which) {
            // Removal goes through the player only when the playlist has items, but the adapter is
            // notified in either case.
            if(MPCPlayer.getEpisodesPlayer().getPlaylist().hasItems())
                MPCPlayer.getEpisodesPlayer().removeFromList(which);
            _episodesAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Keeps list dragging and controller sorting in step; onClick case 3 reads isSortEnabled as
     * the current edit state.
     */
    private void setEditEnabled(boolean value)
    {
        _listView.setDragEnabled(value);
        _dsController.setSortEnabled(value);
    }

    /**
     * onCreateView casts the result to MyDSController.
     */
    public DragSortController buildController(DragSortListView dslv) {
        return new MyDSController(dslv);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() instanceof HeaderedActivity) {
            ((HeaderedActivity) getActivity()).setAllowedToShowMenu(false, true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Positions are Remove all 0, Download all 1, Save as 2, Edit or Done 3, and Save 4. Save
        // is added only when the playlist is a Playlist that reports isSavedAs.
        MenuDialogList myMenu = new MenuDialogList(getActivity(), this);
        myMenu.addToMenuList(getActivity().getString(R.string.removeAll), R.drawable.ic_menu_remove_all);
        myMenu.addToMenuList(getActivity().getString(R.string.downloadAll), R.drawable.ic_menu_download_all);
        myMenu.addToMenuList(getActivity().getString(R.string.SaveAs), R.drawable.ic_menu_save_as);
        // The label reads Done while the adapter is in edit mode, so position 3 toggles out of
        // edit mode as well as into it.
        if(((PlayerPlaylistEpisodesAdapter)_episodesAdapter).isOnEdit())
            myMenu.addToMenuList(getActivity().getString(R.string.Done), R.drawable.ic_menu_done);
        else
        myMenu.addToMenuList(getActivity().getString(R.string.Edit), R.drawable.ic_menu_edit);

        if(MPCPlayer.getEpisodesPlayer().getPlaylist() instanceof Playlist
                && ((Playlist)MPCPlayer.getEpisodesPlayer().getPlaylist()).isSavedAs())
            myMenu.addToMenuList(getActivity().getString(R.string.Save), R.drawable.ic_menu_save);

        myMenu.show();
    }

    @Override
    public void saveIsLoadingChanged(boolean value) {
    }

    /**
     * The cast relies on case 4 registering this listener only after checking that _feedMngr is a
     * Playlist.
     */
    @Override
    public void saveSucceeded() {
        ((Playlist)_feedMngr).setSaved(true);
    }

    @Override
    public void saveFailed(Exception ex) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // positions follow the order in which onPrepareOptionsMenu adds the items
        switch(which)
        {
            case 0:
                // The playlist is cleared only from the positive button of the confirmation dialog
                // built below.
                DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPCPlayer.getEpisodesPlayer().clearPlaylist();
                        _episodesAdapter.notifyDataSetChanged();
                    }
                };
                MenuDialogList d = new MenuDialogList(getActivity(), getString(R.string.RemoveAllConfirmMsg), getString(R.string.OK), getString(R.string.Cancel), posListener);
                break;
            case 1:
                MPCPlayer.getEpisodesPlayer().downloadAllList();
                break;
            case 2:
                checkLoginAndDo(new Runnable() {
                    @Override
                    public void run() {
                        // A Playlist is passed on as it is, and any other MPCPlaylist is copied
                        // into a new Playlist through addItems. Any other type does nothing.
                        if (_feedMngr instanceof MPCPlaylist) {
                            Playlist playlist;
                            if (_feedMngr instanceof Playlist) {
                                playlist = (Playlist) _feedMngr;
                            } else {
                                playlist = new Playlist();
                                playlist.addItems(((MPCPlaylist) _feedMngr).getItems());
                            }

                            SavePlaylistAsDialog dialogSavePlayList = new SavePlaylistAsDialog(getActivity(), playlist);
                            // refreshTitle runs on dismiss so the header shows the playlist name
                            // as it stands after the dialog closes.
                            dialogSavePlayList.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    refreshTitle();
                                }
                            });
                            dialogSavePlayList.show();
                        }
                    }
                });
                break;
            case 3:
            {
                // Flips the edit state. saveAllToDatabase is called on the player only when
                // leaving edit mode (newStatus false), after the drags and removals made while
                // editing.
                boolean newStatus = !_dsController.isSortEnabled();
                setEditEnabled(newStatus);
                ((PlayerPlaylistEpisodesAdapter)_episodesAdapter).setOnEdit(newStatus);
                if(!newStatus)
                    MPCPlayer.getEpisodesPlayer().saveAllToDatabase();
            }
            break;
            case 4:
                // The PlaylistManager reports back through this fragment's ISaveListener methods;
                // only saveSucceeded acts, by marking the playlist saved.
                if(_feedMngr instanceof Playlist) {
                    checkLoginAndDo(new Runnable() {
                        @Override
                        public void run() {
                            PlaylistManager psMgr = new PlaylistManager(new ConnectionsManager());
                            psMgr.setPlaylist((Playlist) _feedMngr);
                            psMgr.setSaveListener(PlayerPlaylistFragment.this);
                            psMgr.Save();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Creates the shared UserManager on first use. The action runs only when its status is Done;
     * otherwise LoginFragment is pushed when Home.sharedActivity is a HeaderedActivity. The
     * runnable is not kept, so the menu item must be chosen again after signing in.
     */
    private void checkLoginAndDo(Runnable run)
    {
        if(UserManager.defaultManager == null)
            UserManager.defaultManager = new UserManager(new ConnectionsManager());

        if(UserManager.defaultManager.getStatus() == SecretValueStatus.Done)
            run.run();
        else if (Home.sharedActivity instanceof HeaderedActivity ) {
            Home.sharedActivity.addContentFragment(new LoginFragment(), true);
        }
    }

    /**
     * Starts drags from the cell's drag-handle image, gives the floating row a LightGray
     * background, and enables removal by clicking the cell's remove image, which reaches
     * _dragListener.remove.
     */
    private class MyDSController extends DragSortController {

        public MyDSController(DragSortListView dslv) {
            super(dslv);
            setDragHandleId(R.id.img_drag_episodeCell);
            setDragInitMode(0);
            setBackgroundColor(getResources().getColor(R.color.LightGray));
            setRemoveEnabled(true);
            setRemoveMode(0);
            setClickRemoveId(R.id.img_remove_episodeCell);
        }

    }
}
