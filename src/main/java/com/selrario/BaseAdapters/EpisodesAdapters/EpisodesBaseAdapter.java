/*
 * Base adapter for episode lists. Rows come straight from an IEpisodesCollection rather than from
 * ArrayAdapter's own list, and each row is drawn as an EpisodeCell. Drawing the last row asks an
 * expandable collection for its next page, so scrolling to the end loads more episodes. Subclasses
 * reuse getEpisodesCount, the shared edit flag and getView, and shift positions for the header
 * rows they add on top.
 */
package com.selrario.BaseAdapters.EpisodesAdapters;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selrario.menassah.customCells.EpisodeCell;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Interfaces.IEpisodesCollection;
import raldebex.Managers.Interfaces.IExpandableGetData;

public class EpisodesBaseAdapter extends ArrayAdapter<Episode> implements View.OnClickListener {

    protected Activity _context;
    protected IEpisodesCollection _feedMgr;

    /**
     * Edit mode for the rows; setOnEdit redraws the list only when the value changes.
     */
    private boolean _isOnEdit;

    public boolean isOnEdit()
    {
        return _isOnEdit;
    }
    public void setOnEdit(boolean OnEdit)
    {

        if(_isOnEdit != OnEdit)
        {
            _isOnEdit = OnEdit;
            notifyDataSetChanged();
        }
    }

    public EpisodesBaseAdapter(Activity context, IEpisodesCollection feed) {
        // The resource is 0 because getView builds its own cells instead of inflating a layout.
        super(context, 0);
        _context = context;
        _feedMgr = feed;
    }

    /**
     * Swapping the collection does not redraw; the caller must call notifyDataSetChanged.
     */
    public void setIEpisodesCollection(IEpisodesCollection feed)
    {
        if(_feedMgr != feed)
        {
            _feedMgr = feed;
        }
    }

    public IEpisodesCollection getEpisodesCollection()
    {
        return _feedMgr;
    }

    @Override
    public int getCount() {

        return getEpisodesCount();
    }

    /**
     * Counts directly from the collection, giving 0 when the collection or its list is null.
     */
    public int getEpisodesCount(){
        return _feedMgr != null && _feedMgr.getEpisodes() != null ? _feedMgr.getEpisodes().size() : 0;
    }

    @Override
    public Episode getItem(int position) {
        return _feedMgr != null && _feedMgr.getEpisodes() != null ? _feedMgr.getEpisodes().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift when episodes move.
        return position;
    }


    @Override
    public View getView(int location, View view, ViewGroup parent) {
        final EpisodeCell cell;

        // A recycled view carries its EpisodeCell as its tag and is rebound instead of rebuilt.
        if (view != null && view.getTag() != null && view.getTag() instanceof EpisodeCell) {
            cell = (EpisodeCell) view.getTag();
        } else {
            cell = new EpisodeCell(_context);
        }
        cell.setEpisode(_feedMgr.getEpisodes().get(location));

        // Load the next page when the last episode is shown
        if (location == _feedMgr.getEpisodes().size() - 1 && _feedMgr != null && _feedMgr instanceof IExpandableGetData
                && ((IExpandableGetData) _feedMgr).getHasMoreData() && !((IExpandableGetData) _feedMgr).isExpandingGetData())
            ((IExpandableGetData) _feedMgr).expandGetData();

        // On every bind the title is limited to one line and 40 characters, with an ellipsis at
        // the end, so recycled cells keep the same limits.
        cell.getTxtTitle().setMaxLines(1);

        int maxLength = 40;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        cell.getTxtTitle().setFilters(FilterArray);
        cell.getTxtTitle().setEllipsize(TextUtils.TruncateAt.END);

        return cell.getView();
    }

    @Override
    public void onClick(View view) {
    }
}
