/*
 * Episode row for the downloads list that keeps its owning ArrayAdapter in step with download
 * state. The remove icon gets an extra handler here, and the drag handle is taken out of the edit
 * area.
 */
package com.selrario.menassah.customCells;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Classes.DownloadsManager;

public class DownloadEpisodeCell extends EpisodeCell {

	protected ArrayAdapter<Episode> _parentAdapter;
	
	public DownloadEpisodeCell(Context context,
			ArrayAdapter<Episode> parentAdapter) {
		super(context);
		_parentAdapter = parentAdapter;
		_imgRemove.setOnClickListener(this);
		
		_editParent.removeView(_imgDrag);
	}

	/**
	 * The base handler runs first. The episode is then removed from the adapter only while the
	 * shared downloads manager reports a non-zero episode count.
	 */
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == _imgRemove.getId()){		
			if(DownloadsManager.sharedManager.getEpisodesCount() != 0)
			_parentAdapter.remove(_episodeMgr.getAudio());
		}
	}

	/**
	 * Both overrides refresh the whole list after the base handling, so the adapter redraws rows
	 * with the new path or progress state.
	 */
	@Override
	public void onLocalPathChanged(String value) {
		super.onLocalPathChanged(value);
		_parentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onIsDownloadOnProgressChanged(boolean value) {
		super.onIsDownloadOnProgressChanged(value);
		_parentAdapter.notifyDataSetChanged();
	}
}
