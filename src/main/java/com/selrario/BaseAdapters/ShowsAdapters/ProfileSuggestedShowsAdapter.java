/*
 * Puts the profile's user cell above the suggested-shows list. This adds one row on top of the
 * suggest-switch row that SuggestedShowsAdapter already adds. No rows are listed until the
 * fragment is loaded.
 */
package com.selrario.BaseAdapters.ShowsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.menassah.ProfileFragment;

import raldebex.Managers.Interfaces.IShowsCollection;

public class ProfileSuggestedShowsAdapter extends SuggestedShowsAdapter {

    private final int EXTRA_CELLS = 1;
    private ProfileFragment _profileFragment;
    public ProfileSuggestedShowsAdapter(Context context, IShowsCollection feed, ProfileFragment fragment){
        super(context, feed);
        _profileFragment = fragment;
    }

    @Override
    public int getCount() {
        if(_profileFragment.IsLoaded())
            return super.getCount() + EXTRA_CELLS;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if(position == 0){
            view = getProfileFragment().getUserCell().getView();
        }
        else{
            // The offsets stack. Position 1 becomes parent position 0, which is the suggest
            // switch, and position 2 reaches base show index 0. With 4 shows the count is 6.
            view = super.getView(position - EXTRA_CELLS, convertView, parent);
        }

        return view;
    }

    public ProfileFragment getProfileFragment() {
        return _profileFragment;
    }

}
