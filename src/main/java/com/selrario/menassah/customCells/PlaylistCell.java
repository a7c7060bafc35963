/*
 * Playlist row that shows a playlist's name and item count and owns a PlaylistManager that runs
 * deletion. Tapping the row opens a PlaylistFragment for the playlist, as long as the context is a
 * HeaderedActivity. Tapping the delete icon starts a delete. The manager then reports back through
 * the IDeleteListener callbacks, which swap the icon for a spinner. On success, the callbacks
 * clear the player's stored playlist if it was the one deleted, and forward the result to an outer
 * listener.
 */
package com.selrario.menassah.customCells;

import DB.SettingsDB;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.PlaylistFragment;
import com.selrario.menassah.R;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlaylist;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.DataTypes.Playlist;
import raldebex.Managers.Classes.PlaylistManager;
import raldebex.Managers.Interfaces.IDelete;
import raldebex.Managers.Interfaces.IDeleteListener;

public class PlaylistCell extends ViewController implements IDeleteListener,
        View.OnClickListener {

    /**
     * Created lazily on the first setPlaylist, with this cell as its delete listener. It is null
     * until then, so clicks before binding would fail.
     */
    protected PlaylistManager _psMgr;

    protected TextView _txtCount;
    protected TextView _txtName;

    protected ImageView _imgDelete;
    protected ProgressBar _deleteLoading;
    protected View _editParent;
    protected boolean _isOnEdit;
    /**
     * Outer listener, told of a successful delete only after this cell has done its own cleanup.
     */
    protected IDeleteListener _onDeleteListener;

    public void setOnDeleteListener(IDeleteListener _onDeleteListener) {
        this._onDeleteListener = _onDeleteListener;
    }

    public IDeleteListener getOnDeleteListener() {
        return _onDeleteListener;
    }

    /**
     * The whole row and the delete icon share one onClick, which tells them apart by view ID.
     */
    public PlaylistCell(Context context) {
        super(context);
        _view = initView();
        _view.setOnClickListener(this);

        _view.setTag(this);
    }

    public View initView() {
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.playlists_item, null);

        _txtCount = (TextView) myView.findViewById(R.id.txtCount_playlists);
        _txtName = (TextView) myView.findViewById(R.id.txtName_playlists);

        _imgDelete = (ImageView) myView
                .findViewById(R.id.imgRemove_playlistsItem);
        _imgDelete.setOnClickListener(this);
        _deleteLoading = (ProgressBar) myView
                .findViewById(R.id.loading_playlistsItem);

        _editParent = myView.findViewById(R.id.editControls_playlists);

        return myView;
    }

    public boolean isOnEdit() {
        return _isOnEdit;
    }

    /**
     * GONE rather than INVISIBLE, so hidden edit controls take no space in the row.
     */
    public void setOnEdit(boolean onEdit) {
        if (_isOnEdit != onEdit) {
            _isOnEdit = onEdit;

            if (onEdit) {
                _editParent.setVisibility(View.VISIBLE);
            } else {
                _editParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinding happens only when a different Playlist instance is passed. Null items show as
     * "(0)", and a list of three shows "(3)".
     */
    public void setPlaylist(Playlist ps) {

        if (_psMgr == null) {
            _psMgr = new PlaylistManager(new ConnectionsManager());
            _psMgr.setDeleteListener(this);
        }

        if (_psMgr.getPlaylist() != ps) {
            _psMgr.setPlaylist(ps);
            _txtName.setText(ps.Name);

            if (ps.getItems() == null)
                _txtCount.setText("(0)");
            else
                _txtCount.setText("(" + ps.getItems().size() + ")");
        }
    }

    @Override
    public void deleteIsLoadingChanged(boolean isLoading) {
        if (isLoading) {
            _deleteLoading.setVisibility(View.VISIBLE);
            _imgDelete.setVisibility(View.INVISIBLE);
        } else {
            _deleteLoading.setVisibility(View.GONE);
            _imgDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deleteSucceeded(IDelete deleter) {

        MPCPlaylist playlist = MPCPlayer.getEpisodesPlayer().getPlaylist();

        // if the current playing playlist is the same as the one we just
        // deleted, then remove saved data
        if (playlist != null
                && playlist instanceof Playlist
                && ((Playlist) playlist).getID() == _psMgr.getPlaylist()
                .getID()) {

            ((Playlist) playlist).setID(0);
            ((Playlist) playlist).Name = "";
            // Besides resetting the in-memory playlist's ID to 0 and its name to empty, this also
            // removes the stored playlist ID and name from SettingsDB.
            SettingsDB db = new SettingsDB(_context);
            db.removePlaylistID();
            db.removePlaylistName();
        }

        if (getOnDeleteListener() != null)
            getOnDeleteListener().deleteSucceeded(deleter);
    }

    @Override
    public void deleteFailed(Exception ex) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == _imgDelete.getId()) {
            _psMgr.delete();
        } else if (v.getId() == _view.getId()) {

            if (_context instanceof HeaderedActivity) {
                PlaylistFragment psFragment = new PlaylistFragment();
                psFragment.setPlaylist(_psMgr.getPlaylist());
                ((HeaderedActivity) _context).addContentFragment(psFragment,
                        true);
            }
        }

    }

}
