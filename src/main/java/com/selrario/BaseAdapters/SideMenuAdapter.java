/*
 * Builds the fixed six-row side menu, inflating the side_menu_item layout for each row and pairing
 * each position with a hard-coded label and an icon drawable. Items carry no data objects and
 * every id is 0, so a caller can only tell rows apart by position.
 */
package com.selrario.BaseAdapters;

import Font.Farsi;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrario.menassah.Home;
import com.selrario.menassah.R;

public class SideMenuAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	public SideMenuAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// Must match the cases 0 to 5 in getView; raising it without adding cases shows the
		// default label with the profile icon.
		return 6;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call, so each label and icon is set on a fresh view.
		View row = inflater.inflate(R.layout.side_menu_item, null);
		String topic;
		int imgId;

		// Position picks the label and icon together, so reordering cases reorders the menu;
		// position 0 gets ic_sidemenu_globalfeed and 5 gets ic_sidemenu_profile.
		switch (position)
		{
		case 0:
			topic = "\u062a\u062d\u062f\u064a\u062b\u0627\u062a \u0645\u0646\u0635\u0629";
			imgId = R.drawable.ic_sidemenu_globalfeed;
			break;
		case 1:
			topic = "\u062a\u062d\u062f\u064a\u062b\u0627\u062a\u064a";
			imgId = R.drawable.ic_sidemenu_myfeed;
			break;
		case 2:
			topic = "\u0627\u0644\u062a\u0646\u0632\u064a\u0644\u0627\u062a";
			imgId = R.drawable.ic_sidemenu_download;
			break;
		case 3:
			topic = "\u0642\u0648\u0627\u0626\u0645 \u0627\u0644\u0625\u0633\u062a\u0645\u0627\u0639";
			imgId = R.drawable.ic_sidemenu_playlists;
			break;
		case 4:
			topic = "\u062a\u0633\u062c\u064a\u0644";
			imgId = R.drawable.ic_sidemenu_record;
			break;
		case 5:
			topic = "\u062d\u0633\u0627\u0628\u064a";
			imgId = R.drawable.ic_sidemenu_profile;
			break;

		default:
			topic = "\u0644\u0627 \u0634\u0626";
			imgId = R.drawable.ic_sidemenu_profile;
			break;
		}

		((TextView) row.findViewById(R.id.topic_txt)).setText(topic);
		((ImageView) row.findViewById(R.id.img)).setImageResource(imgId);

		DisplayMetrics dMetrics = new DisplayMetrics();
		Home.sharedActivity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

		Farsi.convertViewtoArabic(row);
		return row;
	}
}
