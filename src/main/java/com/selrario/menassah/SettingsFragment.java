/*
 * Shows the notification settings list and syncs it with the server when the user leaves the
 * screen. onCreateView loads the list from the notification manager, forces every row off when the
 * device has no GCM registration, and binds it to the adapter. onPause compares each row with its
 * stored state and, on a difference, pushes the list, turns it all off, or starts GCM
 * registration. Saving succeeds through saveSucceeded, which writes the rows back to SettingsDB,
 * and a GCM registration error unchecks the allow row.
 */
package com.selrario.menassah;

import DB.SettingsDB;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gcm.GCMRegistrar;
import com.selrario.BaseAdapters.SettingsAdapter.SettingsAdapter;
import com.selrario.menassah.customviews.PullToRefreshListView;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.ArrayList;

import raldebex.DataTypes.NotificationInfo;
import raldebex.Managers.Classes.NotificationManager;
import raldebex.Managers.Interfaces.ISaveListener;
import raldebex.Managers.Interfaces.OnGetDataFailedListener;
import raldebex.Managers.Interfaces.OnGetDataSucceededListener;
import raldebex.Managers.Interfaces.OnIsGettingDataChangedListener;
import raldebex.Managers.Interfaces.OnUpdateListener;

public class SettingsFragment extends MPCFragment implements PullToRefreshListView.OnRefreshListener,OnUpdateListener,OnGetDataSucceededListener,OnGetDataFailedListener,OnIsGettingDataChangedListener,ISaveListener,GCMIntentService.OnGCMRegisterListener{

	/**
	 * Pull-to-refresh list that shows the rows; refreshing only ends the spinner, it reloads
	 * nothing.
	 */
	private PullToRefreshListView _listView;
	private 	SettingsAdapter _adapter;
	
	
	/**
	 * The rows shared by the adapter, onPause and the save callbacks; edits made through the
	 * adapter land here and are compared with the database later.
	 */
	private ArrayList<NotificationInfo> mainNotfList;
	private NotificationManager nMgr;
	
	public SettingsFragment() {}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(getString(R.string.Settings));		
		final 	View settingView = inflater.inflate(R.layout.empty_list_channel_fragemnt, container, false);
		
		_listView = (PullToRefreshListView) settingView.findViewById(R.id.chnl_list);
		_listView.setShowLastUpdatedText(false);
		
		mainNotfList = new ArrayList<NotificationInfo>();
		
		addContentView(settingView);
		
		_listView.setOnRefreshListener(this);
		 
		// The manager survives when the view is rebuilt, so its loaded list and listeners are
		// kept.
		if(nMgr == null)
		{
			nMgr = new NotificationManager(new ConnectionsManager());	
		}
		// Both listeners must be set before any save or registration can finish, or those results
		// would be lost.
		nMgr.setSavelistener(this);
		GCMIntentService.setListener(this);
		
		// The list is filled first and then read, so mainNotfList is replaced by the manager's
		// list rather than staying the empty one made above.
		nMgr.fillNotificationList();
		mainNotfList = nMgr.getNotificationsList();
			
		// Without a GCM registration, every stored status is written as false and every row is
		// shown unchecked, as saved. The list then cannot show notifications as on while there is
		// no registration.
		if(!GCMRegistrar.isRegistered(getActivity()))
		{
			SettingsDB db;
			for(NotificationInfo nInfo:mainNotfList)
			{
				nInfo.notificationChecked = false;
				// A new SettingsDB is made for each row; each saved status is keyed by the row's
				// name resource id.
				db = new SettingsDB(getActivity());
				db.saveNotificationStatus(false, nInfo.notificationNameResourceID);
			}
		}
		_adapter = new SettingsAdapter(getActivity(), mainNotfList);
		_listView.setAdapter(_adapter);
		return v;
	}
	
	private void checkNotficationFromServer()
	{
		nMgr.setDataSuccessListener(this);
		nMgr.setDataFailedListener(this);
		nMgr.setOnIsGettingDataChangedListener(this);
		nMgr.getData();
	}
	@Override
	public void onUpdateIsLoadingChanged(boolean value) {
        if (!value) {
            _listView.onRefreshComplete();
        }
	}
	@Override
	public void getDataSucceeded() {
		// A fresh adapter is built on the reloaded list, which does not change mainNotfList.
		_adapter = new SettingsAdapter(getActivity(), nMgr.getNotificationsList());
		_listView.setAdapter(_adapter);
	}
	@Override
	public void getDataFailed(Exception ex) {
		previewNoConnection(true);
	}
	
	@Override
	public void feedIsGettingDataChanged(boolean value) {
		previewLoading(value);
	}
	@Override
	public void onRefresh() {
		_listView.onRefreshComplete();
	}

	//compare the notification states with the database and send changes to the server
	@Override
	public void onPause() {
	super.onPause();
	
		// Rows are scanned in order and the first changed row decides what is sent. For example,
		// if row 2 is not the allow row and differs from the database, the whole list is pushed as
		// enabled and the loop stops.
		for(int j=0;j<mainNotfList.size()	;j++)
		{
			
			// Despite its name, this holds the row's state as stored in the database, and it is
			// compared with the row's current check.
			boolean notEnabled = nMgr.checkNotficationStateDB(mainNotfList.get(j).notificationNameResourceID);
				if(mainNotfList.get(j).notificationChecked != notEnabled)
				{
					if(mainNotfList.get(j).notificationNameResourceID != R.string.notifications_AllowDisable)
					{
						sendNotificationStateToServer(true);
						break;
					}
					else
					{
						if(mainNotfList.get(j).notificationChecked)
						{
							// Turning the allow row on while unregistered starts GCM registration;
							// on a registered device the list is sent as it stands. Either way the
							// loop stops.
							if(!GCMRegistrar.isRegistered(getActivity()))
								GCMRegistrar.register(getActivity(), GCMIntentService.senderID);
							else
								sendNotificationStateToServer(true);
							break;
						}
						else
						{
							// Unticking the allow row pushes every row as off but does not stop
							// the loop, so a later changed row can push again.
							if(!mainNotfList.get(j).notificationChecked)
							{
								
								sendNotificationStateToServer(false);
							}
						}
					}
				}
			}
		}
			
		private void sendNotificationStateToServer(boolean enabled)
		{
			// The rows are cloned so that turning them all off for the request leaves the shown
			// rows untouched.
			ArrayList<NotificationInfo> tempNotifList = new ArrayList<NotificationInfo>();
			if(GCMRegistrar.isRegistered(getActivity()))
			{
				// The registration id is copied into the manager only once, on the first push
				// after registration.
				if(nMgr.getGCMSerialNumber() == null )
				{
					nMgr.setGCMSerialNumber(GCMRegistrar.getRegistrationId(getActivity()));
				}
			}
			for(NotificationInfo nfInfo:mainNotfList)
			{
				tempNotifList.add(nfInfo.clone());
			}
			
			if(!enabled)
			{
				for(NotificationInfo TNfInfo:tempNotifList)
				{
					TNfInfo.notificationChecked = false;			
				}
			}
			nMgr.pushNotficationItems(tempNotifList);
		}
	
		
		@Override
		public void saveIsLoadingChanged(boolean value) {
			
		}
		@Override
		public void saveSucceeded() {
			
			Log.i("settings fragment", "con succes ,saving in DB");
			// Each row's current check is stored, not the copy sent, so the database follows the
			// shown list.
			SettingsDB	db = new SettingsDB(Home.sharedActivity);
			
			for(NotificationInfo notfInfo:mainNotfList)
			{
				db.saveNotificationStatus(notfInfo.notificationChecked, notfInfo.notificationNameResourceID);
			}
		}
		@Override
		public void saveFailed(Exception ex) {
			Log.i(getClass().getName(), String.valueOf(ex.getLocalizedMessage()));			
		}
		@Override
		public void onGCMRegisterError(GCMIntentService service, String error) {
			
			// Only the first allow row is unticked, and the adapter is refreshed when it exists so
			// the view matches.
			for(int j=0;j<mainNotfList.size();j++)
			{
				if(mainNotfList.get(j).notificationNameResourceID == R.string.notifications_AllowDisable)
				{
					mainNotfList.get(j).notificationChecked = false;
					break;
				}
			}
			
			if(_adapter != null)
			{
				_adapter.notifyDataSetChanged();
			}
		}
}
