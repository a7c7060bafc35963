/*
 * Lists notification settings, one row per NotificationInfo. The entry whose name resource is
 * notifications_AllowDisable gets a header cell, and every other entry gets a normal cell. Each
 * row reuses a recycled cell when convertView's tag is of the matching cell class, otherwise it
 * builds a new cell and gives it this adapter. getView pushes a shared enabled flag into each cell
 * it builds or reuses. setEnabled changes that flag and asks the list to redraw, so all visible
 * cells pick up the new value.
 */
package com.selrario.BaseAdapters.SettingsAdapter;

import Font.Farsi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrario.menassah.R;
import com.selrario.menassah.customCells.NotificationCell;
import com.selrario.menassah.customCells.NotificationHeaderCell;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.ArrayList;

import raldebex.DataTypes.NotificationInfo;
import raldebex.Managers.Classes.NotificationManager;

public class SettingsAdapter extends BaseAdapter {

    // data members
    private Context cont;
    private ArrayList<NotificationInfo> mainNotifList;
    /**
     * Created lazily with a new ConnectionsManager the first time any row is built, then kept for
     * the life of the adapter and shared by all rows.
     */
    public NotificationManager notMgr;
    /**
     * Starts true and is applied to each cell through setCellEnabled every time its row is drawn.
     */
    private boolean enabled = true;
    
    public SettingsAdapter(Context context, ArrayList<NotificationInfo> tempNotfList) {
        this.cont = context;
        this.mainNotifList = tempNotfList;
    }
    
    @Override
    public int getCount() {
        return mainNotifList != null && mainNotifList.size() != 0 ? mainNotifList.size():0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
    	// Position 0 gets its own view type, so the list only offers it views recycled from a
    	// position-0 row. The choice of header cell is made in getView by the name resource, not
    	// by position.
    	return position == 0 ? 0:1;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = null;
        
        if (position <= mainNotifList.size()) {
            final NotificationInfo notification = mainNotifList.get(position);
            // create NotificationManager if its not exist.
            if (notMgr == null) {
                notMgr = new NotificationManager(new ConnectionsManager());
            }
            // if its the allow_disable cell , we create it using NotificationHeaderCell otherwise we use NotificationCell
            if (notification.notificationNameResourceID ==  R.string.notifications_AllowDisable) {
                // the allow_disable cell
                NotificationHeaderCell notHeaderCell = null;
                // A missing tag, or a tag of the other cell class, means convertView can't be
                // reused, so a new header cell is built instead.
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof NotificationHeaderCell) ) {
                    // create the notification header cell
                    notHeaderCell = new NotificationHeaderCell(cont, this);
                }
                else{
                    // use the recycled notification header cell
                    notHeaderCell = (NotificationHeaderCell) convertView.getTag();
                }
                // set the notification cell info
                notHeaderCell.setNotificationInfo(notification);
                notHeaderCell.setCellEnabled(enabled);
                Farsi.convertViewtoArabic(notHeaderCell.getView());
                row = notHeaderCell.getView();
                
            } else {
                // the other notifications cells
                NotificationCell notCell = null;
                
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof NotificationCell)) {
                	// create the notification cell
                	notCell = new NotificationCell(cont, this );
                } else{
                	// use the recycled notification cell
                	notCell = (NotificationCell) convertView.getTag();
                }
                // set the notification cell info
                notCell.setNotificationInfo(notification);
                notCell.setCellEnabled(enabled);
                Farsi.convertViewtoArabic(notCell.getView());
                row = notCell.getView();
                
            }
        }
        return row;
    }

    public void setEnabled(boolean value)
	{
		// An unchanged value returns early, which avoids a needless notifyDataSetChanged and
		// redraw.
		if (enabled==value)
			return;
		enabled = value;
        // Makes the list call getView again for the visible rows, which reapplies enabled to each
        // cell.
        notifyDataSetChanged();
	}
    
}
