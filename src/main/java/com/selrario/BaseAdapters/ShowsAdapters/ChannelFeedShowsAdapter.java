/*
 * Shows a channel's feed as two fixed rows from the fragment, the channel details and then the
 * show/episode switch, followed by the show rows of the base adapter. Nothing is listed until the
 * fragment reports that it is loaded.
 */
package com.selrario.BaseAdapters.ShowsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selrario.menassah.ChannelFeedFragment;

import raldebex.Managers.Interfaces.IShowsCollection;

public class ChannelFeedShowsAdapter extends ShowsBaseAdapter {
    protected ChannelFeedFragment _fragment;
    /**
     * Number of fixed rows ahead of the shows; every show row is shifted by this amount.
     */
    public final static int extraCell = 2;

    public ChannelFeedShowsAdapter(Context context, IShowsCollection feed, ChannelFeedFragment fragment){
        super(context, feed);
        _fragment = fragment;
    }

    @Override
    public int getCount() {
        if(_fragment.IsLoaded())
            return super.getCount() + extraCell;
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the list's ignore view type, so the two fixed rows are never recycled or handed
        // back as convertView. Show rows share type 0.
        return (position == 0 || position == 1) ? -1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view =  null;

        if(position == 0){
            view = _fragment.getChannelDetailsCell().getView();
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        }
        else if(position == 1){
            view = _fragment.getShowEpisodeSwitchCell();
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        }
        else {
            // With 10 shows the count is 12, and position 11 becomes show index 9, the last show.
            view = super.getView(position - extraCell, convertView, parent);
        }

       return view;
    }
}
