/*
 * Adds one switch row, the fragment's feed sub-type switch, above the base episode rows and shifts
 * each later position down by one; for example, row 3 shows episode 2. The row count stays 0 until
 * the fragment reports it is loaded, so neither the switch nor the episodes appear before then.
 * Channel and show adapters build their own header rows on top of this one.
 */
package com.selrario.BaseAdapters.EpisodesAdapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selrario.menassah.FeedFragment;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Interfaces.IEpisodesCollection;

public class FeedEpisodesAdapter extends EpisodesBaseAdapter {

    protected FeedFragment _feedFragment;

    /**
     * This field is private, so a subclass's own EXTRA_CELLS does not change this one-row offset.
     */
    private int EXTRA_CELLS = 1;

    public FeedEpisodesAdapter(Activity context, IEpisodesCollection feed, FeedFragment fragment) {
        super(context, feed);

        setFeedFragment(fragment);
    }

    @Override
    public int getCount() {
        // For example, a loaded feed with 4 episodes gives 5 rows, and a loaded feed with no
        // episodes still gives 1 row for the switch.
        return !_feedFragment.IsLoaded() ? 0 : super.getCount() + EXTRA_CELLS;
    }

    @Override
    public Episode getItem(int position) {
        // The switch row has no episode, so it returns null; row 1 holds episode 0.
        return position == 0 ? null : super.getItem(position - EXTRA_CELLS);
    }

    @Override
    public int getItemViewType(int position) {
        // The switch row is a fragment-owned view, so it is kept out of recycling.
        return position == 0 ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        View cellView;
        if (location == 0)
        {
            cellView = getFeedFragment().getFeedSubTypeSwitch();
            // The switch comes from the fragment, so list layout params are set here: full width,
            // wrapped height.
            cellView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        else
            cellView = super.getView(location - EXTRA_CELLS, view, parent);

        return cellView;
    }
    public FeedFragment getFeedFragment() {
        return _feedFragment;
    }

    public void setFeedFragment(FeedFragment _feedFragment) {
        this._feedFragment = _feedFragment;


    }
}
