/*
 * Binds one NotificationInfo to an inflated row with a name, an optional details text and an
 * MPCSwitch. The constructor inflates the row first, then registers the cell as the switch's
 * listener. It also stores the cell in the view's tag, so an adapter can get the cell back from a
 * recycled view. Flipping the switch writes the new state straight into the bound
 * NotificationInfo. For the entry whose name is R.string.notifications_AllowDisable, the state is
 * also passed to the parent SettingsAdapter through setEnabled.
 */
package com.selrario.menassah.customCells;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrario.BaseAdapters.SettingsAdapter.SettingsAdapter;
import com.selrario.menassah.R;
import com.selrario.menassah.customviews.MPCSwitch;

import raldebex.DataTypes.NotificationInfo;

public class NotificationHeaderCell extends ViewController implements
        MPCSwitch.OnCheckChangedListener {

    private TextView txtNotficationName;
    private TextView txtDetails;
    private MPCSwitch mySwitch;
    private NotificationInfo _notificationInfo;
    private SettingsAdapter _parentAdapter;

    /**
     * initView must run before the listener is set, because mySwitch is only assigned inside
     * initView.
     */
    public NotificationHeaderCell(Context context, SettingsAdapter adapter) {
        super(context);
        _view = initView();
        mySwitch.setOnCheckChangedListener(this);
        _view.setTag(this);
        this._parentAdapter = adapter;

    }

    public View initView() {
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.notification_header_cell, null);

        mySwitch = (MPCSwitch) myView
                .findViewById(R.id.imgMPCSwitch_notficationCell);
        txtNotficationName = (TextView) myView
                .findViewById(R.id.txtName_notificationCell);
        txtDetails = (TextView) myView
                .findViewById(R.id.txtDetails_notificationCell);
        return myView;
    }

    public NotificationInfo getNotificationInfo() {
        return _notificationInfo;
    }

    /**
     * The row is rebound only when a different object is passed in. Passing the same instance
     * again does not refresh the labels, even if its fields have changed. A details ID of 0 means
     * the entry has no details, so the label is cleared rather than calling getString with 0.
     */
    public void setNotificationInfo(NotificationInfo notification) {
        if (_notificationInfo != notification) {
            _notificationInfo = notification;
            txtNotficationName.setText(_context
                    .getString(notification.notificationNameResourceID));

            if (notification.notificationDetailsID == 0)
                txtDetails.setText("");
            else
                txtDetails.setText(_context
                        .getString(notification.notificationDetailsID));
            mySwitch.setOn(notification.notificationChecked);
        }
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        if (_notificationInfo.notificationChecked != isChecked) {
            _notificationInfo.notificationChecked = isChecked;
        }
        if (_notificationInfo.notificationNameResourceID == R.string.notifications_AllowDisable
                && _parentAdapter != null) {
            _parentAdapter.setEnabled(isChecked);
        }

    }

    /**
     * Only true has an effect: black text, a white background and an enabled switch. Passing false
     * leaves the row as it is.
     */
    public void setCellEnabled(boolean enabled) {
        if (enabled) {
            txtDetails.setTextColor(Color.BLACK);
            txtNotficationName.setTextColor(Color.BLACK);

            getView().setBackgroundColor(Color.WHITE);
            mySwitch.setEnabled(enabled);

        }
    }

}
