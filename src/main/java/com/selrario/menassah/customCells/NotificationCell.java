/*
 * Shows one NotificationInfo as a row with a name, details and a checkbox, and writes the checkbox
 * state straight back into that info object. The row is built once in the constructor and rebound
 * through setNotificationInfo. setCellEnabled grays the row out and locks the checkbox.
 */
package com.selrario.menassah.customCells;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrario.BaseAdapters.SettingsAdapter.SettingsAdapter;
import com.selrario.menassah.R;

import raldebex.DataTypes.NotificationInfo;

public class NotificationCell extends ViewController implements
		CompoundButton.OnCheckedChangeListener {

	private NotificationInfo _notificationInfo;
	private CheckBox chkBox;
	private TextView txtNotficationName;
	private TextView txtDetails;
	private SettingsAdapter _parentAdapter;

	public NotificationCell(Context context, SettingsAdapter adapter) {
		super(context);
		// Tagged so code holding only the view can get this cell back through getTag.
		_view = initView();
		_view.setTag(this);
		_parentAdapter = adapter;
	}

	public View initView() {

		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.notification_cell, null);
		chkBox = (CheckBox) myView.findViewById(R.id.chkBox_notficationCell);
		chkBox.setOnCheckedChangeListener(this);
		txtNotficationName = (TextView) myView
				.findViewById(R.id.txtName_notificationCell);
		txtDetails = (TextView) myView
				.findViewById(R.id.txtDetails_notificationCell);
		return myView;
	}

	public NotificationInfo getNotificationInfo() {
		return _notificationInfo;
	}

	public void setNotificationInfo(NotificationInfo notification) {

		// Rebinding the same object does nothing. The info is stored before setChecked, so the
		// change callback writes into the new info, and writes the value it already holds.
		if (this._notificationInfo != notification) {
			this._notificationInfo = notification;
			// The name and details come from string resource IDs resolved here.
			this.txtNotficationName.setText(_context
					.getString(notification.notificationNameResourceID));
			this.txtDetails.setText(_context
					.getString(notification.notificationDetailsID));
			this.chkBox.setChecked(notification.notificationChecked);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the flag in the shared info object changes here, and an info must already be bound.
		if (_notificationInfo.notificationChecked != isChecked) {
			_notificationInfo.notificationChecked = isChecked;

		}

	}

	public void setCellEnabled(boolean enabled) {
		// Enabled: black text on white. Disabled: gray text on light gray. Both branches pass the
		// flag to the checkbox.
		if (enabled) {
			txtDetails.setTextColor(Color.BLACK);
			txtNotficationName.setTextColor(Color.BLACK);

			getView().setBackgroundColor(Color.WHITE);
			chkBox.setEnabled(enabled);
			return;
		}

		txtDetails.setTextColor(Color.GRAY);
		txtNotficationName.setTextColor(Color.GRAY);
		getView().setBackgroundColor(Color.LTGRAY);
		chkBox.setEnabled(enabled);
	}

}
