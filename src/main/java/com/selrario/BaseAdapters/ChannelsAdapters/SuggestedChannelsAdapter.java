/*
 * Lists suggested channels under a switch view supplied by an ISuggest parent, using the base
 * adapter for the channel rows after a one-row shift. Each channel row's cell reports follow
 * changes back to this adapter, and following a channel removes it from the collection so it
 * leaves the suggestions. setSuggestParent has to be called before the list draws position 0,
 * because that row is read from the parent.
 */
package com.selrario.BaseAdapters.ChannelsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selrario.menassah.customCells.ChannelCell;

import raldebex.Managers.Classes.ChannelManager;
import raldebex.Managers.Interfaces.IChannelsCollection;
import raldebex.Managers.Interfaces.IFollow;
import raldebex.Managers.Interfaces.IFollowListener;

public class SuggestedChannelsAdapter extends ChannelsBaseAdapter implements IFollowListener
{
	public SuggestedChannelsAdapter(Context context, IChannelsCollection feed)
	{
		super(context, feed);
	}

	private final int EXTRA_CELLS = 1; // extra cells than the original list
										// cells (suggest switch)

	@Override
	public int getCount()
	{
		// Always one row more than the channels, even when the collection is null or empty, so the
		// switch still shows.
		return super.getCount() + EXTRA_CELLS;
	}

	@Override
	public View getView(int position, View cell, ViewGroup view)
	{
		View returnedCell;

		if (position == 0) // first position for the suggest switch
		{
			returnedCell = getSuggestParent().getSuggestSwitch();
			// Sizes the switch full width with its own height as a row of the list.
			returnedCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			returnedCell = super.getView(position - EXTRA_CELLS, cell, view);
			// Set on every bind, because a recycled cell may be rebound to a different channel.
			if (returnedCell.getTag() != null && returnedCell.getTag() instanceof ChannelCell)
			{
				ChannelCell chCell = (ChannelCell) returnedCell.getTag();
				chCell.setOnFollowChangedListener(this);
			}
		}

		return returnedCell;
	}

	public interface ISuggest
	{
		public View getSuggestSwitch();
	}

	// Suggest Parent class
	protected ISuggest _suggestParent;

	public ISuggest getSuggestParent()
	{
		return _suggestParent;
	}

	public void setSuggestParent(ISuggest _suggestParent)
	{
		this._suggestParent = _suggestParent;
	}

	@Override
	public void followIsLoadingChanged(boolean value)
	{

	}

	@Override
	public void followChanged(IFollow follow, boolean value)
	{
		// Only a follow (value true) removes the channel; an unfollow leaves the list as it is.
		if (value && follow != null && follow instanceof ChannelManager)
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
