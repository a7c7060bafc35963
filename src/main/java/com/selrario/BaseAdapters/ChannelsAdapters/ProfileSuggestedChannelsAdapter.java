/*
 * Puts the profile fragment's user cell above the suggested channels list and, like the profile
 * channel list, shows nothing until that fragment is loaded.
 */
package com.selrario.BaseAdapters.ChannelsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.menassah.ProfileFragment;

import raldebex.Managers.Interfaces.IChannelsCollection;

public class ProfileSuggestedChannelsAdapter extends SuggestedChannelsAdapter
{
	public ProfileSuggestedChannelsAdapter(Context context, IChannelsCollection feed, ProfileFragment fragment)
	{
		super(context, feed);
		_profileFragment = fragment;
	}

	private ProfileFragment _profileFragment;

	public ProfileFragment getProfileFragment()
	{
		return _profileFragment;
	}

	private final int EXTRA_CELLS = 1;

	@Override
	public int getCount()
	{
		if (!getProfileFragment().IsLoaded())
		{
			return 0;
		}

		return super.getCount() + EXTRA_CELLS;
	}

	@Override
	public View getView(int position, View cell, ViewGroup view)
	{
		View returnedCell;

		if (position == 0) // first position for user cell
		{
			returnedCell = getProfileFragment().getUserCell().getView();
		}
		else
		{
			// This shifts by one and the parent shifts again for its suggest switch, so position 1
			// is the switch and position 3 is channel index 1; the count is the channels plus 2.
			returnedCell = super.getView(position - EXTRA_CELLS, cell, view);
		}

		return returnedCell;
	}
}
