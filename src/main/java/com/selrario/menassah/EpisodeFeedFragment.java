/*
 * Shows one episode's comments in a pull-to-refresh list, under a header that holds the comment
 * count and an add-comment button. setEpisode must run before onCreateView because it creates both
 * managers. The EpisodeFeedManager starts loading comments at once, while the EpisodeManager
 * reloads the episode on each refresh. Feed callbacks push changes into the list through
 * updateListView, and the episode manager's success callback refreshes the details cell and the
 * count. Adding a comment first checks login status, opening a login screen and retrying once the
 * status reaches Done.
 */
package com.selrario.menassah;

import Font.Farsi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrario.BaseAdapters.CommentsAdapters.EpisodeFeedCommentsAdapter;
import com.selrario.menassah.customCells.EpisodeDetailsCell;
import com.selrario.menassah.customCells.MenuDialogList;
import com.selrario.menassah.customviews.PullToRefreshListView;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.HashMap;
import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.Comment;
import raldebex.DataTypes.Episode;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.EpisodeFeedManager;
import raldebex.Managers.Classes.EpisodeManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IEpisodesFeedListener;
import raldebex.Managers.Interfaces.ISecretValueListener;
import raldebex.Managers.Interfaces.IUpdateData;
import raldebex.Managers.Interfaces.OnGetDataFailedListener;
import raldebex.Managers.Interfaces.OnGetDataSucceededListener;
import raldebex.Managers.Interfaces.OnIsGettingDataChangedListener;
import raldebex.Managers.Interfaces.OnUpdateListener;

public class EpisodeFeedFragment extends  MPCFragment implements
IEpisodesFeedListener, PullToRefreshListView.OnRefreshListener, OnUpdateListener, ISecretValueListener,
DialogInterface.OnClickListener, OnIsGettingDataChangedListener,
OnGetDataFailedListener, OnGetDataSucceededListener   {

	/**
	 * Comments source. It is null until setEpisode, yet onCreateView dereferences it.
	 */
	protected EpisodeFeedManager _feedMgr;
	protected EpisodeDetailsCell _detailsCell;
	protected ListView _listView;
	
	protected EpisodeFeedCommentsAdapter _commentAdapter;
	protected ProgressBar _progressExpanding;
	/**
	 * Episode loader whose episode supplies the comment count shown in the header.
	 */
	protected EpisodeManager _epMgr;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		((HeaderedActivity) getActivity()).setAllowedToShowMenu(false, true);

		setHasOptionsMenu(true);
		
		// The list is cast to PullToRefreshListView here and in the refresh callbacks, so the
		// layout must supply that type.
		View listView = inflater.inflate(R.layout.empty_list_channel_fragemnt,container,false);

		_listView = (ListView) listView.findViewById(R.id.chnl_list);

		addContentView(listView);
		
		((PullToRefreshListView) _listView).setOnRefreshListener(this);

		_progressExpanding = (ProgressBar) listView
				.findViewById(R.id.progress_expanding);
			
		// Also forces the header to be inflated, so the count reads "(0)" until data arrives.
		setCommentsCount(0);

		_commentAdapter = new EpisodeFeedCommentsAdapter(this, _feedMgr);
		_listView.setAdapter(_commentAdapter);

		// Loading may already have begun in setEpisode, so the loading preview is synced to the
		// manager's current state.
		feedIsGettingDataChanged(_feedMgr.isGettingData());
		
		return v;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		((HeaderedActivity) getActivity()).setAllowedToShowMenu(false, true);
		setHasOptionsMenu(true);

		if (_feedMgr != null) {
			setTitle(_feedMgr.getEpisode().Title);

			// Every resume reloads both the episode and the comments.
			onRefresh();
		}
			
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// The menu has one item at position 0, which onClick(DialogInterface, int) treats as the
		// edit toggle.
		MenuDialogList myMenu = new MenuDialogList(getActivity(),
				this);

		if (_commentAdapter.isOnEdit())
			myMenu.addToMenuList(getActivity().getString(R.string.Done),
					R.drawable.ic_menu_done);
		else
			myMenu.addToMenuList(getActivity().getString(R.string.Edit),
					R.drawable.ic_menu_edit);

		myMenu.show();
	}

	
	public Episode getmCurrentEpisode() {
		return _epMgr.getAudio();
	}
	
	/**
	 * Replaces both managers for the given episode and registers this fragment on them. Only the
	 * comments fetch starts here; the episode loads on the next onRefresh.
	 */
	public void setEpisode(Episode episode) {
		_feedMgr = new EpisodeFeedManager(new ConnectionsManager());
		_feedMgr.setEpisode(episode);
		_feedMgr.setListener(this);
		_feedMgr.setOnUpdateListener(this);

		_feedMgr.getData();

		_epMgr = new EpisodeManager(new ConnectionsManager());
		_epMgr.setAudio(episode);
		_epMgr.setOnGetFailedListener(this);
		_epMgr.setOnGetSucceededListener(this);
		_epMgr.setOnIsGettingDataChangedListener(this);

	}
	
	public EpisodeDetailsCell getDetailsCell() {

		if (_detailsCell == null) {
			_detailsCell = new EpisodeDetailsCell(getActivity());
			if (_feedMgr != null)
				_detailsCell.setEpisode(_feedMgr.getEpisode());
		}
		return _detailsCell;
	}
	
	
	public void updateListView() {
		// Comments may arrive before onCreateView (setEpisode loads first); the view's adapter
		// shows them once it exists.
		if (_listView == null)
			return;

		// The comments adapter may be set directly or wrapped in a HeaderViewListAdapter once
		// headers are attached. In both cases the feed manager is bound if no collection is set,
		// and then the adapter is notified. Any other adapter is replaced.
		ListAdapter adapter = _listView.getAdapter();

		if (adapter == null)
			_listView.setAdapter(_commentAdapter);
		else if (adapter instanceof EpisodeFeedCommentsAdapter) {
			if (((EpisodeFeedCommentsAdapter) adapter)
					.getICommentsCollection() == null)
				((EpisodeFeedCommentsAdapter) adapter)
						.setICommentsCollection(_feedMgr);

			((BaseAdapter) adapter).notifyDataSetChanged();
		} else if (adapter instanceof HeaderViewListAdapter) {

			ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter)
					.getWrappedAdapter();

			if (wrappedAdapter instanceof EpisodeFeedCommentsAdapter) {
				if (((EpisodeFeedCommentsAdapter) wrappedAdapter)
						.getICommentsCollection() == null)
					((EpisodeFeedCommentsAdapter) wrappedAdapter)
							.setICommentsCollection(_feedMgr);

				((EpisodeFeedCommentsAdapter) wrappedAdapter)
						.notifyDataSetChanged();
			}

		} else {
			_listView.setAdapter(_commentAdapter);
		}

		// The header count always comes from the episode manager, not from the feed.
		setCommentsCount(_epMgr.getAudio().Comments_Count);

	}
	
	/**
	 * For a count of 7 the header shows "(7)". Nothing is written when no activity is attached to
	 * build the header.
	 */
	public void setCommentsCount(int count) {
		
		getCommentsHeader();
		
		if (_txtCommentsCount != null)
			_txtCommentsCount.setText("(" + Integer.toString(count) + ")");

	}
	
	
	
	@Override
	public void feedItemsInsertedAtIndexes(List<Integer> indexes) {

		updateListView();

	}
	
	@Override
	public void feedItemsRemovedAtIndexes(List<Integer> indexes) {

		updateListView();
	}

	@Override
	public void feedFailed(Exception ex) {
		
		// MPCException is ignored. A connection failure shows the no-connection preview only when
		// no comments are already loaded.
		if (ex instanceof MPCException) {

		} else if (ex instanceof ConnectionException) {
			if (_feedMgr.getComments() == null || _feedMgr.getComments().size() == 0)
				previewNoConnection(true);

		}
	
	}
	
	@Override
	public void feedIsGettingDataChanged(boolean value) {
		
		previewLoading(value);

		// The loaded flag is only set to true here, never back to false. The list is told, since
		// with no comments no insert follows.
		if(!value) {
			setLoaded(true);
			updateListView();
		}

	}
	
	@Override
	public void feedEpisodeChanged(Episode episode) {

		// Reads the count from the feed manager's own episode, not from the argument.
		if (_txtCommentsCount != null)
			_txtCommentsCount.setText("(" + Integer.toString(_feedMgr.getEpisode().Comments_Count) + ")");

	}
	
	@Override
	public void onStop() {

		MPCPlayer current;

		// Every comment player is stopped and the map returned by the adapter is cleared before
		// the base stop runs.
		HashMap<Comment, MPCPlayer> _commentsPlayers = _commentAdapter
				.getCommentsPlayers();

		if (_commentsPlayers != null) {

			for (Comment comment : _commentsPlayers.keySet()) {

				current = _commentsPlayers.get(comment);
				current.stopPlaying();
			}

			_commentsPlayers.clear();
		}

		super.onStop();

	}

	public void previewExpandingLoading(boolean value) {

		if (value)
			_progressExpanding.setVisibility(View.VISIBLE);
		else
			_progressExpanding.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {

		// The episode reload always starts. A feed implementing IUpdateData ends the pull
		// animation later through onUpdateIsLoadingChanged(false); any other feed is redrawn and
		// completed at once.
		_epMgr.getData();

		if (_feedMgr instanceof IUpdateData)
			_feedMgr.updateData();
		else {
			if (_commentAdapter != null)
				_commentAdapter.notifyDataSetChanged();
			((PullToRefreshListView) _listView).onRefreshComplete();
		}

	}
	
	@Override
	public void onUpdateIsLoadingChanged(boolean value) {

		if (!value)
			((PullToRefreshListView) _listView).onRefreshComplete();

	}
	
	@Override
	public void feedIsExpandingGetDataChanged(boolean value) {
		previewExpandingLoading(value);
	}
	
	
	///////////////////////Header///////////////////////////////
	protected View _commentsHeader;
	protected TextView _txtCommentsCount;
	protected Button _btnAddComment;
	protected ProgressBar _commentsLoading;
	
	/**
	 * Built lazily and only while an activity is attached, so this returns null before attach. The
	 * button routes its clicks to onClick(View).
	 */
	public View getCommentsHeader() {
		if (_commentsHeader == null && getActivity() != null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v = inflater.inflate(R.layout.comments_header, null);
			_btnAddComment = (Button) v
					.findViewById(R.id.btnAddComment_commentsHeader);
			_btnAddComment.setOnClickListener(this);
			_commentsLoading = (ProgressBar) v
					.findViewById(R.id.loadingView_commentsHeader);

			_commentsHeader = v;

			_txtCommentsCount = (TextView) v
					.findViewById(R.id.txtCommentsCount_commentsHeader);

			Farsi.convertViewtoArabic(_commentsHeader);
		}

		return _commentsHeader;
	}

	public void setCommentsHeader(View commentsHeader) {
		if (_commentsHeader != commentsHeader) {
			_commentsHeader = commentsHeader;
		}
	}
	
	@Override
	public void onClick(View v) {

		 if (v.getId() == _btnAddComment.getId()) {

				checkLoginAndComment();

			} else
				super.onClick(v);
		}
	
	/**
	 * If the status is Done, this opens the comment editor. If it is Loading, it waits on the
	 * status listener. Otherwise it shows the login fragment and waits the same way, and
	 * secretValueStatusChanged calls back here on Done.
	 */
	private void checkLoginAndComment() {

		if (UserManager.defaultManager == null)
			UserManager.defaultManager = new UserManager(
					new ConnectionsManager());

		if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
			int mID = _feedMgr.getEpisode().ID;

			if (String.valueOf(mID) != "") {
				final Intent mIntent = new Intent(getActivity(),
						CommentActivity.class);

				// The editor gets the episode ID under "EPISODE" and the title under "TITLE".
				// Request code 15 marks its result in the hosting activity.
				mIntent.putExtra("EPISODE", mID);
				mIntent.putExtra("TITLE", _feedMgr.getEpisode().Title);

				((HeaderedActivity) getActivity()).startActivityForResult(mIntent,
						15);

			}
		} else if (UserManager.defaultManager.getStatus() == SecretValueStatus.Loading)
			UserManager.defaultManager.addSecretValueListener(this);
		else if (getActivity() instanceof HeaderedActivity) {

			((Home) getActivity()).addContentFragment(new LoginFragment(),
					true);

			UserManager.defaultManager.addSecretValueListener(this);

		}

	}

	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
		if(status == SecretValueStatus.Done)
			checkLoginAndComment();
	}
	
	@Override
	public void secretValueSucceeded() {

	}

	@Override
	public void secretValueFailed(MPCConnection connection) {
		
	}
	
	@Override
	public void secretValueIsLoading(boolean value) {

	
	}
	
	/**
	 * Set to true once the feed stops loading, and never reset by this class.
	 */
	private boolean _isLoaded;

	public boolean IsLoaded() {
		return _isLoaded;
	}

	/**
	 * Setting it true also refreshes the header count from the episode manager.
	 */
	public void setLoaded(boolean _isLoaded) {
		this._isLoaded = _isLoaded;

		if (_isLoaded) {

			if (_feedMgr != null)
				setCommentsCount(_epMgr.getAudio().Comments_Count);

		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Position 0 is the Edit/Done item built in onPrepareOptionsMenu, and the negative button
		// closes the dialog.
		if (which == 0) {

			_commentAdapter.setOnEdit(!_commentAdapter.isOnEdit());

		} else if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.cancel();

	}
	
	/**
	 * Runs after an episode reload. It updates the details cell, creating it if needed, and the
	 * header count from the loaded episode.
	 */
	@Override
	public void getDataSucceeded() {
		
		if (_epMgr != null) {

			if (_epMgr.getAudio() != null) {

				getDetailsCell().setEpisode(_epMgr.getAudio());

				setCommentsCount(_epMgr.getAudio().Comments_Count);

			}
		}
		
	}
	
	@Override
	public void getDataFailed(Exception ex) {
		
	}
}
