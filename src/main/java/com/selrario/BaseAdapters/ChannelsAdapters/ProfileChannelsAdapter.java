/*
 * Shows a profile as one list: a user cell, then a followed switch, then the channels of the
 * collection, with both extra cells taken from the ProfileFragment passed in. The count stays 0
 * until that fragment reports it is loaded. Channel rows are built by the base adapter after the
 * position is shifted, and each row's cell reports follow changes back to this adapter, so
 * unfollowing a channel drops it from the shared collection and redraws the list.
 */
package com.selrario.BaseAdapters.ChannelsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selrario.menassah.ProfileFragment;
import com.selrario.menassah.customCells.ChannelCell;

import raldebex.Managers.Classes.ChannelManager;
import raldebex.Managers.Interfaces.IChannelsCollection;
import raldebex.Managers.Interfaces.IFollow;
import raldebex.Managers.Interfaces.IFollowListener;

public class ProfileChannelsAdapter extends ChannelsBaseAdapter implements IFollowListener
{
	public ProfileChannelsAdapter(Context context, IChannelsCollection feed, ProfileFragment fragment)
	{
		super(context, feed);

		_profileFragment = fragment;
	}

	private ProfileFragment _profileFragment;

	public ProfileFragment getProfileFragment()
	{
		return _profileFragment;
	}

	private final int EXTRA_CELLS = 2; // extra cells than the original list cells (follow switch + user cell)

	@Override
	public int getCount()
	{
		// Returning 0 keeps the list from calling getView before the fragment can supply its user
		// cell and switch.
		if (!_profileFragment.IsLoaded())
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
		else if (position == 1) // second position for the followed switch
		{
			returnedCell = getProfileFragment().getFollowedSwitch();
			// The switch view comes from the fragment, so it is given list layout params here to
			// size it full width with wrapped height.
			returnedCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			// Rows 0 and 1 are taken, so position 5 shows channel index 3; the base adapter may
			// also ask the collection for more channels when this is the last channel.
			returnedCell = super.getView(position - EXTRA_CELLS, cell, view);
			if (returnedCell.getTag() != null && returnedCell.getTag() instanceof ChannelCell)
			{
				ChannelCell chCell = (ChannelCell) returnedCell.getTag();
				// Set on every bind, because a recycled cell may be rebound to a different
				// channel.
				chCell.setOnFollowChangedListener(this);
			}

		}

		return returnedCell;
	}

	@Override
	public void followIsLoadingChanged(boolean value)
	{

	}

	@Override
	public void followChanged(IFollow follow, boolean value)
	{
		// A false value means the channel was unfollowed; removing it from the collection's list
		// and notifying drops its row.
		if (!value && follow != null && follow instanceof ChannelManager)
		{
			_feedMgr.getChannels().remove(((ChannelManager) follow).getChannel());
			notifyDataSetChanged();
		}
	}

	@Override
	public void followFailed(Exception ex)
	{

	}
}
