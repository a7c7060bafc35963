/*
 * Shows downloaded episodes as DownloadEpisodeCell rows, one per episode in the collection, and
 * passes the edit flag into each cell. Removing an episode first asks the user to confirm through
 * the fragment's alert. Only the OK handler deletes the episode through DownloadsManager and
 * redraws the list.
 */
package com.selrario.BaseAdapters.EpisodesAdapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.menassah.DownloadsFragment;
import com.selrario.menassah.R;
import com.selrario.menassah.customCells.DownloadEpisodeCell;
import com.mobeta.android.dslv.DragSortListView;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Classes.DownloadsManager;
import raldebex.Managers.Interfaces.IEpisodesCollection;

public class DownloadListEpisodesAdapter extends EpisodesBaseAdapter {

    protected DragSortListView _listView;

    protected DownloadsFragment _fragment;

    public DownloadListEpisodesAdapter(Activity context, IEpisodesCollection feed, DownloadsFragment fragment, DragSortListView listView) {
        super(context, feed);
        _fragment = fragment;
    }

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        DownloadEpisodeCell cell;

        // A recycled view's tag holds its DownloadEpisodeCell; a new cell is given this adapter.
        if (view != null && view.getTag() != null && view.getTag() instanceof DownloadEpisodeCell) {
            cell = (DownloadEpisodeCell) view.getTag();
        } else {
            cell = new DownloadEpisodeCell(_context, this);
        }

        cell.setEpisode(_feedMgr.getEpisodes().get(location));
        // The edit flag is set on every bind, so a recycled cell never keeps the previous row's
        // edit state.
        cell.setOnEdit(isOnEdit());

        return cell.getView();
    }

    /**
     * Replaces ArrayAdapter.remove. Nothing is deleted until the user confirms, and Cancel leaves
     * the episode in place; the episode is captured as final for the listener.
     */
    @Override
    public void remove(final Episode object) {
        final Episode ep = object;
        _fragment.showAlert(_fragment.getString(R.string.DeleteConfirmMsg), _fragment.getString(R.string.OK),
                _fragment.getString(R.string.Cancel), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadsManager.sharedManager.delete(ep);
                        // The redraw after deleting makes the rows be read again from the
                        // collection.
                        notifyDataSetChanged();
                    }
                }, null, null);

    }
}
