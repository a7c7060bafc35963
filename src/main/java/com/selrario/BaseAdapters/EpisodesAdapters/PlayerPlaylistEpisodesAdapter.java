/*
 * Shows the player's playlist as PlayerPlaylistEpisodeCell rows and reorders it through
 * DragSortListView's drop callback, redrawing after each change. The edit flag is passed to every
 * cell on bind.
 */
package com.selrario.BaseAdapters.EpisodesAdapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.menassah.customCells.PlayerPlaylistEpisodeCell;
import com.mobeta.android.dslv.DragSortListView;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Interfaces.IEpisodesCollection;

public class PlayerPlaylistEpisodesAdapter extends EpisodesBaseAdapter implements DragSortListView.DragSortListener {


    public PlayerPlaylistEpisodesAdapter(Activity context, IEpisodesCollection feed) {
        super(context, feed);
    }

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        PlayerPlaylistEpisodeCell cell;

        if (view != null && view.getTag() != null && view.getTag() instanceof PlayerPlaylistEpisodeCell) {
            cell = (PlayerPlaylistEpisodeCell) view.getTag();
        } else {
            cell = new PlayerPlaylistEpisodeCell(_context);
        }

        cell.setEpisode(_feedMgr.getEpisodes().get(location));
        // Setting the edit flag on every bind keeps recycled cells from showing the previous row's
        // state.
        cell.setOnEdit(isOnEdit());

        return cell.getView();
    }


    @Override
    public void drag(int from, int to) {

    }

    @Override
    public void drop(int from, int to) {
        // Moves the episode in the collection's own list: remove at from, then insert at to. For
        // example, [A,B,C,D] with drop(0,2) becomes [B,C,D] and then [B,C,A,D].
        Episode ep = _feedMgr.getEpisodes().remove(from);
        _feedMgr.getEpisodes().add(to, ep);
        notifyDataSetChanged();
    }

    @Override
    public void remove(int which) {
        notifyDataSetChanged();
    }
}
