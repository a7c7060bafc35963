/*
 * Lists downloaded and in-progress episodes in a drag-sortable list, and a two-segment control
 * switches between the two. onCreateView swaps the base list for a DragSortListView and binds the
 * fragment to the shared DownloadsManager. It then selects a segment, which leads to
 * setSwitch_type building a fresh adapter over either the manager itself or its in-progress
 * collection. Menu actions come from a MenuDialogList whose clicks return to onClick by position,
 * so the order items are added in onPrepareOptionsMenu must match the cases there. Deletions go
 * through confirmation alerts and then notify the current adapter.
 */
package com.selrario.menassah;

import Font.Farsi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.selrario.BaseAdapters.EpisodesAdapters.DownloadListEpisodesAdapter;
import com.selrario.menassah.customCells.MenuDialogList;
import com.selrario.menassah.customviews.SegmentedButtons;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Classes.DownloadsManager;

public class DownloadsFragment  extends MPCListFragment implements SegmentedButtons.OnSegmentedIndexChangedListener, DialogInterface.OnClickListener{

	public static final int DOWNLOADED = 0;

	public static final int ONPROGRESS = 1;
	
	protected MyDSController _dsController;
	
	protected DragSortListView _listView;
	
	/**
	 * Row removal is confirmed first. The position is resolved against the manager's downloaded
	 * list when OK is pressed, not when the row was tapped. Drop and drag do nothing, so only
	 * removal changes the data.
	 */
	protected DragSortListView.DragSortListener _dragListener = new DragSortListView.DragSortListener() {
		
		@Override
		public void remove(int which) {

			showAlert(getString(R.string.DeleteConfirmMsg),
					getString(R.string.OK), getString(R.string.Cancel), null,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int button) {
							DownloadsManager.sharedManager
							.delete(DownloadsManager.sharedManager
									.getEpisodes().get(which));
							
				        	_episodesAdapter.notifyDataSetChanged();
						}

					}, null, null);
			
		}
		
		@Override
		public void drop(int from, int to) {
				
		}
		
		@Override
		public void drag(int from, int to) {
			
		}
	};
	
	protected SegmentedButtons _switch;

	private static final int ADD_ALL_TO_PLAYLIST_ITEM = 2;

	private static final int DELETE_ALL_ITEM = 1;

	private static final int EDIT_ITEM = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = super.onCreateView(inflater, container, savedInstanceState);

		_listView = new DragSortListView(getActivity() , null);

		// The replacement list copies the layout params and cache colour hint so it fills the same
		// slot as the list it replaces.
		_listView.setLayoutParams(super._listView.getLayoutParams());
		_listView.setCacheColorHint(super._listView.getCacheColorHint());

		// Swap the base list view for a drag-sortable one in the same parent
		ViewParent listParent = super._listView.getParent();
		if (listParent instanceof ViewGroup) {
			((ViewGroup) listParent).removeView(super._listView);

			((ViewGroup) listParent).addView(_listView);
		}
		
		// The manager is a process-wide instance created lazily here, and it must exist before
		// _feedMngr is set from it.
		if (DownloadsManager.sharedManager == null)
			DownloadsManager.sharedManager = new DownloadsManager(
					new ConnectionsManager());

		_feedMngr = DownloadsManager.sharedManager;

		_switch = new SegmentedButtons(getActivity());	
		_switch.addItem(getString(R.string.OnProgressDownload));
		_switch.addItem(getString(R.string.Downloaded));
		_switch.setOnSegmentedIndexChanged(this);
		
		// setSwitch_type ignores a type equal to the current one, so resetting to -1 keeps a
		// recreated view from skipping the adapter set-up that follows the selection below.
		switch_type = -1;
			
		// Index 1 is the second segment added, Downloaded. onSegmentedIndexChanged maps it to
		// DOWNLOADED (0), so segment indexes and type constants run in opposite order.
		_switch.setSelectedIndex(1);

		addContentView(_switch.getView(), 0);
		
		setTitle(getString(R.string.downloads));
		
		setHasOptionsMenu(true);
		
		((HeaderedActivity)getActivity()).setAllowedToShowMenu(false, true);

		Farsi.convertViewtoArabic(parent);

		return parent;
	}
	
   public DragSortController buildController(DragSortListView dslv) {
		return new MyDSController(dslv);
	}
	
	/**
	 * Dragging starts on touch-down of the row's drag handle, and removal is triggered by clicking
	 * the row's remove image.
	 */
	private class MyDSController extends DragSortController {

		public MyDSController(DragSortListView dslv) {
			super(dslv);
			setDragHandleId(R.id.img_drag_episodeCell);
			setDragInitMode(DragSortController.ON_DOWN);
			setBackgroundColor(getResources().getColor(R.color.LightGray));
			setRemoveEnabled(true);
			setRemoveMode(DragSortController.CLICK_REMOVE);
			setClickRemoveId(R.id.img_remove_episodeCell);

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		
	}
	
	@Override
	public void onPrepareOptionsMenu (Menu menu){
		
		// A fresh dialog menu is built on every prepare instead of filling the platform Menu. With
		// this fragment as its listener, the chosen position arrives in onClick(DialogInterface,
		// int).
		MenuDialogList myMenu = new MenuDialogList(getActivity(), this);
		
		// Nothing is shown when the selected list is empty. For DOWNLOADED the positions are 0 add
		// all to playlist, 1 delete all and 2 edit/done. For ONPROGRESS the only item, stop all,
		// is position 0.
		if (getSwitch_type() == DOWNLOADED && _feedMngr.getEpisodes().size() > 0) {
			
			myMenu.addToMenuList(
					getActivity().getString(R.string.AddAllToPlaylist),
					R.drawable.ic_menu_add_all_to_playlist);

			myMenu.addToMenuList(getActivity().getString(R.string.DeleteAll),
					R.drawable.ic_menu_delete_all);

			// The third item's label follows the adapter's edit state, and position 2 in onClick
			// flips that state.
			if (_episodesAdapter.isOnEdit())
				myMenu.addToMenuList(getActivity().getString(R.string.Done),
						R.drawable.ic_menu_done);
			else
				myMenu.addToMenuList(getActivity().getString(R.string.Edit),
						R.drawable.ic_menu_edit);

			myMenu.show();
			
		}
		else if(getSwitch_type() == ONPROGRESS && DownloadsManager.sharedManager.getOnProgressEpisodes().getEpisodes().size() > 0) {
			
			myMenu.addToMenuList(
					getActivity().getString(R.string.stopAll),
					R.drawable.ic_menu_stop_all);
		
			myMenu.show();
		}

	}
	
	public void showConfirmDialog() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Builds the delete-all confirmation with a custom layout inside runOnUiThread.
				final AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();
				LayoutInflater inflater = alertDialog.getLayoutInflater();
				View view = inflater.inflate(R.layout.alert_layout, null);
				TextView txt = (TextView) view
						.findViewById(R.id.text_alertLayout);

				alertDialog.setView(view);
				txt.setText("r u sure u want to delete");

				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getActivity().getString(R.string.OK),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DownloadsManager.sharedManager.deleteAll();
								_episodesAdapter.notifyDataSetChanged();
								alertDialog.cancel();

							}
						});

				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getActivity().getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.cancel();

							}
						});

				// getButton can return null until the dialog is shown, so each button is converted
				// only if it already exists.
				Button tempButton = alertDialog
						.getButton(DialogInterface.BUTTON_NEGATIVE);
				if (tempButton != null)
					Farsi.convertViewtoArabic(tempButton);

				tempButton = alertDialog
						.getButton(DialogInterface.BUTTON_POSITIVE);
				if (tempButton != null)
					Farsi.convertViewtoArabic(tempButton);
				
				tempButton = alertDialog
						.getButton(DialogInterface.BUTTON_NEUTRAL);
				if (tempButton != null)
					Farsi.convertViewtoArabic(tempButton);

				Farsi.convertViewtoArabic(view);

				alertDialog.show();

			}
		});

	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof HeaderedActivity)
			((HeaderedActivity)getActivity()).setAllowedToShowMenu(false, true);

	}

	public int getSwitch_type() {
		return switch_type;
	}

	/**
	 * Values other than DOWNLOADED and ONPROGRESS are ignored, and so is the current value. Each
	 * accepted change replaces the list's adapter, so _episodesAdapter tracks the selected type.
	 */
	public void setSwitch_type(int switch_type) {
		
		if(this.switch_type != switch_type){
			if (switch_type == DOWNLOADED || switch_type == ONPROGRESS){

				this.switch_type = switch_type;
				
				if(switch_type == DOWNLOADED){
					// Downloaded mode binds to the manager itself, whose getEpisodes is the same
					// list used by remove and the menu.
					_episodesAdapter = new DownloadListEpisodesAdapter(getActivity(),_feedMngr,this,_listView);
					_listView.setAdapter(_episodesAdapter);	
				}
				else if(switch_type == ONPROGRESS){
				
					// In-progress mode binds to the manager's separate in-progress collection.
					_episodesAdapter = new DownloadListEpisodesAdapter(getActivity(),DownloadsManager.sharedManager.getOnProgressEpisodes(),this,_listView);
					_listView.setAdapter(_episodesAdapter);
					
				}
					
			}
		}
		
	}
	private int switch_type = -1;
	
	@Override
	public void onSegmentedIndexChanged(SegmentedButtons sender, int index) {

		if(index == 1){
			setSwitch_type(DOWNLOADED);
		}
		else if(index == 0){
			setSwitch_type(ONPROGRESS);			
		}
				
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		switch (which){
			
		// Position 0 adds every downloaded episode to the shared episodes player in list order, or
		// stops all downloads in progress mode.
		case 0:
			
			if(getSwitch_type() == DOWNLOADED){
				if(_feedMngr.getEpisodes() != null ){
					for(Episode ep :_feedMngr.getEpisodes()){
						MPCPlayer.getEpisodesPlayer().add(ep);
					}
				}
			}
			else if(getSwitch_type() == ONPROGRESS){
				
				DownloadsManager.sharedManager.stopAllDownload();
				_episodesAdapter.notifyDataSetChanged();

			}
			break;
			
		// Delete all is confirmed first, and the adapter is refreshed only after the manager has
		// cleared the list.
		case 1:
			 
			if(getSwitch_type() == DOWNLOADED){
				
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog, int which) { 	 
						DownloadsManager.sharedManager.deleteAll();
						_episodesAdapter.notifyDataSetChanged();
				}
					 };
				showAlert(getString(R.string.DeleteAllMsg), getString(R.string.OK), 
						 	getString(R.string.Cancel), null, dialogClickListener, null, null);
			}
			
			break;
			
		// Only the downloaded list offers a third item, so this case does nothing in progress
		// mode.
		case 2:
			
			if(getSwitch_type() == DOWNLOADED){
				_episodesAdapter.setOnEdit(!_episodesAdapter.isOnEdit());
			}

			break;
			
		}
			
	}
}
