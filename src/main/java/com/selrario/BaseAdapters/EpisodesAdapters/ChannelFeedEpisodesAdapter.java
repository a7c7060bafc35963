/*
 * Puts two channel rows above the feed adapter's rows: the channel details cell at row 0 and the
 * show-episode switch at row 1. FeedEpisodesAdapter adds its own sub-type switch row, so episodes
 * start at row 3. For example, getView(5) becomes FeedEpisodesAdapter row 3, which is episode 2.
 */
package com.selrario.BaseAdapters.EpisodesAdapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selrario.menassah.ChannelFeedFragment;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Interfaces.IEpisodesCollection;

public class ChannelFeedEpisodesAdapter extends FeedEpisodesAdapter {

    public static final int EXTRA_CELLS = 2;
    public ChannelFeedEpisodesAdapter(Activity context, IEpisodesCollection feed, ChannelFeedFragment fragment) {
        super(context, feed, fragment);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0 to 2 are the three fragment-owned header views, and all of them are kept out of
        // recycling.
        return (position == 0 || position == 1 || position == 2) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        View cellView;
        if (location == 0)
        {
            cellView = ((ChannelFeedFragment)_feedFragment).getChannelDetailsCell().getView();
            // The view comes from the fragment rather than being inflated into this list, so list
            // layout params are set here: full width, wrapped height.
            cellView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }else if (location == 1) {
            cellView = ((ChannelFeedFragment)_feedFragment).getShowEpisodeSwitchCell();
            cellView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }else
            cellView = super.getView(location - EXTRA_CELLS, view, parent);

        return cellView;
    }

    @Override
    public Episode getItem(int position) {
        // The two header rows have no episode; the parent's rows follow them.
        return position < EXTRA_CELLS ? null : super.getItem(position - EXTRA_CELLS);
    }

    /**
     * The parent returns 0 until the fragment is loaded and n+1 after that, so the result is n+3;
     * for example, 4 episodes give 7 rows.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        if(count != 0)
            count = super.getCount() + EXTRA_CELLS;

        return count;
    }
}
