/*
 * Draws the share chooser rows: for each position, it inflates layoutId and fills menu_label and
 * menu_icon from the same index of items and drawables. The two arrays must be parallel, with
 * Strings in items and Drawables in drawables, or the casts fail.
 */
package com.selrario.menassah.Dialogs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrario.menassah.R;

public class ShareIntentListAdapter extends ArrayAdapter
{
	Activity context;
	Object[] items;
	Object[] drawables;
	int layoutId;
	public ShareIntentListAdapter(Activity context, int layoutId, Object[] items, Object[] drawable) {
		super(context, layoutId, items);
		this.context = context;
		this.items = items;
		this.drawables = drawable;
		this.layoutId=layoutId;
	}
	
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = context.getLayoutInflater();
		// Every call inflates a new row; convertView is not reused.
		View row = inflater.inflate(layoutId, null);
		TextView label = (TextView)row.findViewById(R.id.menu_label);
		ImageView image = (ImageView)row.findViewById(R.id.menu_icon);
		label.setText((String)items[pos]);
		image.setImageDrawable((Drawable)drawables[pos]);
		return row;
	}
}
