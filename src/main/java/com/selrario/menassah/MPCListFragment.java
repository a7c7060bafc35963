/*
 * Adds a pull-to-refresh episode list to the base frame and ties refreshing to the feed manager. A
 * pull calls updateData when the manager implements IUpdateData, and the spinner stops once
 * onUpdateIsLoadingChanged reports false. Otherwise the adapter is redrawn and the refresh
 * completes at once.
 */
package com.selrario.menassah;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selrario.BaseAdapters.EpisodesAdapters.EpisodesBaseAdapter;
import com.selrario.menassah.customviews.PullToRefreshListView;

import raldebex.Managers.Interfaces.IEpisodesCollection;
import raldebex.Managers.Interfaces.IUpdateData;
import raldebex.Managers.Interfaces.OnUpdateListener;

public class MPCListFragment extends MPCFragment implements
		PullToRefreshListView.OnRefreshListener, OnUpdateListener {

	protected PullToRefreshListView _listView;
	protected IEpisodesCollection _feedMngr;
	protected EpisodesBaseAdapter _episodesAdapter;
	protected ProgressBar _progressExpanding;
	protected LinearLayout mLinear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated unattached and moved into the base content container by addContentView.
		View listView = inflater.inflate(R.layout.empty_list_channel_fragemnt,
				container, false);
		this._listView = (PullToRefreshListView) listView.findViewById(R.id.chnl_list);
		this._listView.setShowLastUpdatedText(true);
		this.addContentView(listView);
		this._listView.setOnRefreshListener(this);
		_progressExpanding = (ProgressBar) listView
				.findViewById(R.id.progress_expanding);
		// Looked up from the outer frame, which already holds the list layout added above.
		mLinear = (LinearLayout) v.findViewById(R.id.pulltorefresh_ll);
		return v;
	}

	/**
	 * Posts to the UI thread so it can be called from other threads, and does nothing when
	 * detached; GONE, unlike INVISIBLE, frees the bar's layout space.
	 */
	public void previewExpandingLoading(boolean value) {
		Activity act = getActivity();
		if (act != null) {
			if (value)
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						_progressExpanding.setVisibility(View.VISIBLE);

					}
				});
			else
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						_progressExpanding.setVisibility(View.GONE);

					}
				});
		}
	}

	@Override
	public void onRefresh() {
		if (_feedMngr instanceof IUpdateData) {
			((IUpdateData) _feedMngr).updateData();
		} else {
			if (_episodesAdapter != null) {
				_episodesAdapter.notifyDataSetChanged();
			}
			_listView.onRefreshComplete();
		}
	}

	@Override
	public void onUpdateIsLoadingChanged(boolean value) {
		// Only the end of loading closes the pull indicator; a true value leaves it spinning.
		if(!value)
			_listView.onRefreshComplete();
	}

}
