/*
 * Base list fragment that shows episodes from the feed manager in `_feedMngr` and reacts to that
 * manager's callbacks. Item inserts, removals and the end of a fetch all go through
 * updateListView. That method refreshes the installed episodes adapter, or installs
 * `_episodesAdapter`, and then sets the no-results preview. Loading changes toggle the loading and
 * no-connection previews and mark the fragment as loaded. A lazily built Featured/Popular/Recent
 * switch sets the manager's sub type and fetches again. Subclasses must assign `_feedMngr` and
 * `_episodesAdapter` before the list is refreshed.
 */
package com.selrario.menassah;

import Font.Farsi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.selrario.BaseAdapters.EpisodesAdapters.EpisodesBaseAdapter;
import com.selrario.menassah.customviews.SegmentedButtons;

import java.util.List;

import raldebex.Enums.FeedSubType;
import raldebex.Managers.Classes.MPCFeedManagerBase;
import raldebex.Managers.Classes.SearchFeedManager;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IFeedManagerBase;

/**
 * A parent class for feeds fragments, provides basic methods for these feeds
 */
public class FeedFragment extends MPCListFragment implements IFeedManagerBase, SegmentedButtons.OnSegmentedIndexChangedListener {

	/**
	 * Built on the first call to getFeedSubTypeSwitch; onSegmentedIndexChanged ignores events from
	 * any other SegmentedButtons.
	 */
	protected SegmentedButtons _feedSubTypeSwitch;
	/**
	 * Becomes true when the first fetch ends in feedIsGettingDataChanged(false); nothing here sets
	 * it back to false.
	 */
	private boolean _isLoaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void updateListView() {
		if (_listView != null) {
			ListAdapter adapter = _listView.getAdapter();
			if (adapter instanceof EpisodesBaseAdapter) {
				// An episodes adapter with no collection yet gets the feed manager attached first,
				// so the refresh has data to draw.
				if (((EpisodesBaseAdapter) adapter).getEpisodesCollection() == null) {
					((EpisodesBaseAdapter) adapter).setIEpisodesCollection(_feedMngr);
				}
				((EpisodesBaseAdapter) adapter).notifyDataSetChanged();
			} else if (adapter instanceof HeaderViewListAdapter) {
				// The list wraps its real adapter in a HeaderViewListAdapter when it has header or
				// footer views, so the same checks are repeated on the wrapped adapter.
				ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				if (wrappedAdapter instanceof EpisodesBaseAdapter) {
					if (((EpisodesBaseAdapter) wrappedAdapter).getEpisodesCollection() == null) {
						((EpisodesBaseAdapter) wrappedAdapter).setIEpisodesCollection(_feedMngr);
					}
					((EpisodesBaseAdapter) wrappedAdapter).notifyDataSetChanged();
				} else if (_episodesAdapter == null && wrappedAdapter instanceof BaseAdapter) {
					// The search screen's channels and shows tabs have no episodes adapter to
					// swap in; they are refreshed in place.
					((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
				} else {
					_listView.setAdapter(_episodesAdapter);
				}
			} else {
				_listView.setAdapter(_episodesAdapter);
			}

			// Runs after every branch, so the empty-state view follows the manager's current
			// count; `_feedMngr` must not be null here.
			previewNoResults(!hasResults());
		}
	}

	 public boolean hasResults() {
		return _feedMngr.getEpisodesCount() != 0;
	}

	public void feedItemsInsertedAtIndexes(List<Integer> itemIndexes) {
		updateListView();
	}

	public void feedItemsRemovedAtIndexes(List<Integer> itemIndexes) {
		updateListView();
	}

	/**
	 * Only a ConnectionException that is not also an MPCException shows the no-connection preview,
	 * and only when the manager holds no episodes (null or empty list); every other failure leaves
	 * the screen as it is, so episodes already shown stay visible.
	 */
	public void feedFailed(Exception ex) {
		if (!(ex instanceof MPCException)) {
			if (ex instanceof ConnectionException) {
				// No Internet and No content...
				if (_feedMngr.getEpisodes() == null || _feedMngr.getEpisodes().size() == 0) {
					previewNoConnection(true);
				}
			}
		}
	}

	public void feedIsGettingDataChanged(boolean value) {
		// Skipped while the fragment has no activity, because the previews and the list need an
		// attached screen.
		FragmentActivity act = getActivity();
		if (act != null) {
			// Start of a fetch shows the spinner and hides any earlier no-connection view; the end
			// of a fetch hides the spinner, marks the fragment loaded and redraws the list.
			if (value) {
				previewLoading(true);
				previewNoConnection(false);
			} else {
				previewLoading(false);
				setLoaded(true);
				updateListView();
			}
		}

	}

	public void feedSubTypeChanged(FeedSubType value) {

	}

	@Override
	public void feedIsExpandingGetDataChanged(boolean value) {
		previewExpandingLoading(value);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The reload button refetches only for the two manager kinds handled here; for any other
		// manager type the tap does nothing.
		if (v.getId() == _btnReload.getId()) {
			if (_feedMngr != null && _feedMngr instanceof MPCFeedManagerBase) {
				((MPCFeedManagerBase) _feedMngr).getData();
			}
			else if (_feedMngr != null && _feedMngr instanceof SearchFeedManager) {
				((SearchFeedManager) _feedMngr).getData();
			}
		}
	}

	/**
	 * Segment order must match the index mapping in onSegmentedIndexChanged: 0 is Featured, 1 is
	 * Popular, 2 is Recent, and Recent starts selected. Later calls return the same view.
	 */
	public View getFeedSubTypeSwitch() {
		if (_feedSubTypeSwitch == null) {
			_feedSubTypeSwitch = new SegmentedButtons(getActivity());
			_feedSubTypeSwitch.addItem(getString(R.string.Featured));
			_feedSubTypeSwitch.addItem(getString(R.string.Popular));
			_feedSubTypeSwitch.addItem(getString(R.string.Recent));
			_feedSubTypeSwitch.setSelectedIndex(2);
			_feedSubTypeSwitch.setOnSegmentedIndexChanged(this);
			Farsi.convertViewtoArabic(_feedSubTypeSwitch.getView());
		}
		return _feedSubTypeSwitch.getView();
	}

	public boolean IsLoaded() {
		return _isLoaded;
	}

	public void setLoaded(boolean _isLoaded) {
		this._isLoaded = _isLoaded;
	}

	@Override
	public void onSegmentedIndexChanged(SegmentedButtons sender, int index) {
		// The casts require `_feedMngr` to be an MPCFeedManagerBase and throw ClassCastException
		// for any other type. Each branch sets the sub type before getData so that fetch uses it;
		// an index outside 0 to 2 does nothing.
		if (sender == _feedSubTypeSwitch) {
			if (index == 0) {
				((MPCFeedManagerBase) _feedMngr).setFeedSubType(FeedSubType.Featured);
				((MPCFeedManagerBase) _feedMngr).getData();
			} else if (index == 1) {
				((MPCFeedManagerBase) _feedMngr).setFeedSubType(FeedSubType.Popular);
				((MPCFeedManagerBase) _feedMngr).getData();
			} else if (index == 2) {
				((MPCFeedManagerBase) _feedMngr).setFeedSubType(FeedSubType.Recent);
				((MPCFeedManagerBase) _feedMngr).getData();
			}
		}
	}
}
