/*
 * Shows suggested shows below one switch row supplied by an ISuggest parent, and registers itself
 * as the follow listener on each show cell. Following a suggested show removes it from the shared
 * collection and redraws the list, so it leaves the list. The count is the shows plus one, so the
 * switch row appears even when there are no shows.
 */
package com.selrario.BaseAdapters.ShowsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selrario.BaseAdapters.ChannelsAdapters.SuggestedChannelsAdapter;
import com.selrario.menassah.customCells.ShowCell;

import raldebex.Managers.Classes.ShowManager;
import raldebex.Managers.Interfaces.IFollow;
import raldebex.Managers.Interfaces.IFollowListener;
import raldebex.Managers.Interfaces.IShowsCollection;

public class SuggestedShowsAdapter extends ShowsBaseAdapter implements IFollowListener {

    private final int EXTRA_CELLS = 1;
    /**
     * Must be set through setSuggestParent before position 0 is drawn, because getView calls
     * getSuggestSwitch on it there.
     */
    protected SuggestedChannelsAdapter.ISuggest _suggestParent;
    public SuggestedShowsAdapter(Context context, IShowsCollection feed){
        super(context, feed);


    }

    public SuggestedChannelsAdapter.ISuggest getSuggestParent() {
        return _suggestParent;
    }

    public void setSuggestParent(SuggestedChannelsAdapter.ISuggest _suggestParent) {
        this._suggestParent = _suggestParent;
    }

    @Override
    public int getCount() {
        return super.getCount() + EXTRA_CELLS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if(position == 0){
            view = getSuggestParent().getSuggestSwitch();
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        }
        else{
            // Position 1 maps to show index 0.
            view = super.getView(position - EXTRA_CELLS, convertView, parent);

            if(view.getTag() != null && view.getTag() instanceof ShowCell) {
                ShowCell cell = (ShowCell) view.getTag();
                cell.setOnFollowChangedListener(this);
            }
        }

        return view;

    }

    @Override
    public void followIsLoadingChanged(boolean value) {

    }

    @Override
    public void followChanged(IFollow follow, boolean value) {
        // Only a follow of a ShowManager removes the show. Unfollows leave the list unchanged.
        if(value && follow != null && follow instanceof ShowManager){
        	_feedMgr.getShows().remove(((ShowManager)follow).getShow());
        	notifyDataSetChanged();
        }
    }

    @Override
    public void followFailed(Exception ex) {

    }
}
