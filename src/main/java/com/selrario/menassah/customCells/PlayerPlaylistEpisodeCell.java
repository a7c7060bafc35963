/*
 * Episode row used in the player's playlist. A long press opens a DownloadDialog whose first item
 * can remove the episode from the player's list. The listen button plays this episode directly
 * through the episodes player. Every other click falls through to EpisodeCell.
 */
package com.selrario.menassah.customCells;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.selrario.menassah.Dialogs.DownloadDialog;
import com.selrario.menassah.player.MPCPlayer;

public class PlayerPlaylistEpisodeCell extends EpisodeCell implements
        View.OnLongClickListener, DialogInterface.OnClickListener {

    public PlayerPlaylistEpisodeCell(Context context) {
        super(context);
        getView().setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == getView().getId()) {
            DownloadDialog dialog = new DownloadDialog(this);
            dialog.show(((FragmentActivity) _context).getSupportFragmentManager(), "DIALOG_FRAGMENT");
        }

        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 of the dialog removes this episode from the player's list, and only when that
        // list is not empty, then redraws the list holding this row.
        if (which == 0) {
            if (MPCPlayer.getEpisodesPlayer().getPlaylist().hasItems())
                MPCPlayer.getEpisodesPlayer().removeFromList(_episodeMgr.getAudio());
            if (getView().getParent() instanceof AdapterView)
                ((BaseAdapter) ((AdapterView<?>) getView().getParent()).getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnListen.getId()) {
            if (MPCPlayer.getEpisodesPlayer() != null) {
                try {
                    MPCPlayer.getEpisodesPlayer().PlayThis(_episodeMgr.getAudio(), true);
                } catch (Exception e) {
                }
            }
        }else{
            super.onClick(v);
        }
    }

}
