/*
 * Global feed screen. The first view creation builds a GlobalFeedManager with this fragment as
 * both its feed and update listener, starts the fetch and creates a FeedEpisodesAdapter over it.
 * Later view rebuilds reuse that manager and adapter, and each rebuild sets the adapter on the new
 * list and the title.
 */
package com.selrario.menassah;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrario.BaseAdapters.EpisodesAdapters.FeedEpisodesAdapter;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.Managers.Classes.GlobalFeedManager;

/**
 * Global feed fragment
 */
public class GlobalFeedFragment extends FeedFragment {

	public GlobalFeedFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The guard keeps the manager and its fetched episodes when the view is rebuilt, so no
		// second fetch starts.
		if (_feedMngr == null) {
			GlobalFeedManager feed = new GlobalFeedManager(new ConnectionsManager());
			feed.feedListener = this;
			feed.setOnUpdateListener(this);

			feed.getData();
			_feedMngr =  feed;
			_episodesAdapter = new FeedEpisodesAdapter(getActivity(), _feedMngr, this);
		}

		_listView.setAdapter(_episodesAdapter);
		setTitle(getString(R.string.globalFeed));

		return v;
	}
}
