/*
 * Puts the show cell above the feed adapter's rows. Row 0 is the show cell, row 1 is the feed
 * sub-type switch, and episodes start at row 2. For example, getView(4) becomes
 * FeedEpisodesAdapter row 3, which is episode 2.
 */
package com.selrario.BaseAdapters.EpisodesAdapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selrario.menassah.ShowFeedFragment;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Interfaces.IEpisodesCollection;

public class ShowFeedEpisodesAdapter extends FeedEpisodesAdapter {

    /**
     * This field is separate from the parent's private EXTRA_CELLS; it counts only the show cell
     * added on top of the parent's own switch row.
     */
    public static final int EXTRA_CELLS = 1;
    public ShowFeedEpisodesAdapter(Activity context, IEpisodesCollection feed, ShowFeedFragment fragment) {
        super(context, feed, fragment);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0 and 1 are the show cell and the switch, both fragment-owned, so both are kept out
        // of recycling.
        return (position == 0 || position == 1) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public Episode getItem(int position) {
        // The show cell has no episode; the parent's rows follow it.
        return position < EXTRA_CELLS ? null : super.getItem(position - EXTRA_CELLS);
    }

    @Override
    public int getCount() {
        // The parent returns 0 before the fragment is loaded and n+1 after that, so adding one
        // gives n+2; for example, 3 episodes give 5 rows.
        int count = super.getCount();
        if(count != 0)
            ++count;

        return count;
    }

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        View cellView;
        if (location == 0)
        {
            cellView = ((ShowFeedFragment)_feedFragment).getShowCell().getView();
            cellView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        else
            cellView = super.getView(location - EXTRA_CELLS, view, parent);

        return cellView;
    }
}
