package com.selrario.BaseAdapters.ChannelsAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrario.menassah.customCells.ChannelCell;

import raldebex.Managers.Interfaces.IChannelsCollection;
import raldebex.Managers.Interfaces.IExpandableGetData;

public class ChannelsBaseAdapter extends BaseAdapter
{
	protected IChannelsCollection _feedMgr;
	protected Context _context;

	/**
	 * @param feed
	 *            pass the feed manager to the adapter
	 */
	public ChannelsBaseAdapter(Context context, IChannelsCollection feed)
	{
		_context = context;
		_feedMgr = feed;
	}

	/**
	 * gets how many channels are there in the feedMgr passed to the adapter,
	 * and return 0 in case of null
	 */
	@Override
	public int getCount()
	{
		return (_feedMgr != null && _feedMgr.getChannels() != null) ? _feedMgr.getChannels().size() : 0;
	}

	/**
	 * Returns null when there is no collection or no list.
	 */
	@Override
	public Object getItem(int position)
	{
		return (_feedMgr != null && _feedMgr.getChannels() != null) ? _feedMgr.getChannels().get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an id changes when an earlier channel is removed.
		return position;
	}

	@Override
	public View getView(int position, View cell, ViewGroup view)
	{
		ChannelCell chCell;

		// Reuses the cell kept in a recycled view's tag; otherwise a new ChannelCell is built.
		if (cell != null && cell.getTag() != null && cell.getTag() instanceof ChannelCell)
		{
			chCell = (ChannelCell) cell.getTag();
		}
		else
		{
			chCell = new ChannelCell(_context);
		}

		chCell.setChannel(_feedMgr.getChannels().get(position));

		// Loads more only when the last channel row is bound, the collection can expand, reports
		// more channels and is not already expanding, so rebinding that row does not start a
		// second request.
		if (position == _feedMgr.getChannels().size() - 1 && _feedMgr != null && _feedMgr instanceof IExpandableGetData && _feedMgr.hasMoreChannels() && ! ((IExpandableGetData) _feedMgr).isExpandingGetData()) // last cell reached, load more channels
		{
			((IExpandableGetData) _feedMgr).expandGetData();
		}

		return chCell.getView();
	}
}
