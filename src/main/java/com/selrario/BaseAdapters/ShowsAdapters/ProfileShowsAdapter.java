/*
 * Lists a profile's shows under two fixed rows from ProfileFragment, the user cell and the
 * followed switch, and registers itself as the follow listener on each show cell. When a show is
 * unfollowed it is removed from the shared collection and the list redraws, so that row
 * disappears. The count is 0 until the fragment is loaded.
 */
package com.selrario.BaseAdapters.ShowsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selrario.menassah.ProfileFragment;
import com.selrario.menassah.customCells.ShowCell;

import raldebex.Managers.Classes.ShowManager;
import raldebex.Managers.Interfaces.IFollow;
import raldebex.Managers.Interfaces.IFollowListener;
import raldebex.Managers.Interfaces.IShowsCollection;

public class ProfileShowsAdapter extends ShowsBaseAdapter implements IFollowListener {
    private final int EXTRA_CELLS = 2;
    private ProfileFragment _profileFragment;
    public ProfileShowsAdapter(Context context, IShowsCollection feed, ProfileFragment fragment){
        super(context, feed);
        _profileFragment = fragment;
    }

    @Override
    public int getCount() {
        if(getProfileFragment().IsLoaded())
            return super.getCount() + EXTRA_CELLS;
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if(position == 0){
            // Unlike the switch at position 1, this view gets no list layout params here.
            view = getProfileFragment().getUserCell().getView();
        }
        else if(position == 1){
            view = getProfileFragment().getFollowedSwitch();
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        }
        else{
            // Position 2 maps to show index 0. getItemViewType is not overridden, so a fixed row
            // may come back as convertView; the base adapter then builds a new ShowCell unless
            // that view's tag is a ShowCell.
            view = super.getView(position - EXTRA_CELLS, convertView, parent);

            if(view.getTag() != null && view.getTag() instanceof ShowCell) {
                ShowCell cell = (ShowCell) view.getTag();
                cell.setOnFollowChangedListener(this);
            }
        }
        return view;
    }

    public ProfileFragment getProfileFragment() {
        return _profileFragment;
    }

    @Override
    public void followIsLoadingChanged(boolean value) {

    }

    @Override
    public void followChanged(IFollow follow, boolean value) {
        // Only an unfollow of a ShowManager removes its show. Follows, and other IFollow types,
        // are ignored.
        if(!value && follow != null && follow instanceof ShowManager){
        	_feedMgr.getShows().remove(((ShowManager)follow).getShow());
        	notifyDataSetChanged();
        }
    }

    @Override
    public void followFailed(Exception ex) {

    }
}
