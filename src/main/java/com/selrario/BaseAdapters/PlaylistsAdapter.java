/*
 * Lists the playlists of an IPlaylistsCollection through reusable PlaylistCell views, and removes
 * a playlist from that collection once its cell reports a successful delete. The ArrayAdapter's
 * own array stays empty; the count and the rows come from the collection, which can be swapped at
 * runtime. An edit flag is pushed to every cell on bind, so toggling it redraws all rows in or out
 * of edit mode.
 */
package com.selrario.BaseAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selrario.menassah.customCells.PlaylistCell;

import raldebex.DataTypes.Playlist;
import raldebex.Managers.Classes.PlaylistManager;
import raldebex.Managers.Interfaces.IDelete;
import raldebex.Managers.Interfaces.IDeleteListener;
import raldebex.Managers.Interfaces.IPlaylistsCollection;

public class PlaylistsAdapter extends ArrayAdapter<Playlist> implements IDeleteListener
{
	protected IPlaylistsCollection _feedMgr;

	public PlaylistsAdapter(Context context, IPlaylistsCollection feed)
	{
		// Resource id 0 is never inflated, since getView builds its rows from PlaylistCell.
		super(context, 0);
		_feedMgr = feed;
	}

	public void setIPlaylistsCollection(IPlaylistsCollection feed)
	{
		// Only replaces the reference; the list shows the new collection after its next refresh.
		if (_feedMgr != feed)
		{
			_feedMgr = feed;
		}
	}
	
	public IPlaylistsCollection getPlaylistsCollection()
	{
		return _feedMgr;
	}
	
	@Override
	public int getCount()
	{
		return (_feedMgr != null && _feedMgr.getPlaylists() != null) ? _feedMgr.getPlaylists().size() : 0;
	}
	 
	@Override
	public View getView(int position, View cell, ViewGroup lv)
	{
		// The list asks for rows only while getCount is above 0, which needs a non-null collection
		// and list.
		Playlist list = _feedMgr.getPlaylists().get(position);
		
		PlaylistCell psCell;
		
		if (cell != null && cell.getTag() != null && cell.getTag() instanceof PlaylistCell)
		{
			psCell = (PlaylistCell)cell.getTag();
		}
		else
		{
			psCell = new PlaylistCell(getContext());
		}
		
		psCell.setPlaylist(list);
		psCell.setOnEdit(isOnEdit());
		psCell.setOnDeleteListener(this);
		
		return psCell.getView();
	}
	
	protected boolean _isOnEdit;
	public boolean isOnEdit()
	{
		return _isOnEdit;
	}
	public void setOnEdit(boolean onEdit)
	{
		// Skips the redraw when the flag does not change.
		if (_isOnEdit != onEdit)
		{
			_isOnEdit = onEdit;
			notifyDataSetChanged();
		}
	}

	@Override
	public void deleteIsLoadingChanged(boolean value)
	{
		
	}

	@Override
	public void deleteSucceeded(IDelete deleter)
	{
		// Only a PlaylistManager deleter carries the playlist to remove; other deleters leave the
		// list unchanged.
		if (deleter instanceof PlaylistManager)
		{
			_feedMgr.getPlaylists().remove(((PlaylistManager)deleter).getPlaylist());
			notifyDataSetChanged();
		}
	}

	@Override
	public void deleteFailed(Exception ex)
	{
		
	}
}
