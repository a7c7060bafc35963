/*
 * Builds one menu row per MyMenuItem. getView fills a newly inflated R.layout.menus with the
 * item's name and optional icon, then passes it through Farsi.convertViewtoArabic. The item list
 * is held by reference from the constructor, and getCount reports 0 when that list is null.
 */
package com.selrario.BaseAdapters.MenuListAdapter;

import Font.Farsi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrario.menassah.R;

import java.util.ArrayList;

import raldebex.DataTypes.MyMenuItem;

public class MenuListAdapter extends BaseAdapter {

	private ArrayList<MyMenuItem> menuItems;
	private Context cont;




	public MenuListAdapter(Context context, ArrayList<MyMenuItem> tempMenuItem)
	{
		cont = context;
		menuItems = tempMenuItem;
	}

	@Override
	public int getCount() {
		return menuItems != null ? menuItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row and no row is recycled.
        View vi = inflater.inflate(R.layout.menus, null);

        ImageView img = (ImageView) vi.findViewById(R.id.img_MenuCell);
        TextView txt = (TextView) vi.findViewById(R.id.txt_MenuCell);

       	MyMenuItem item = menuItems.get(position);
       	
       	txt.setText(item.itemName);
       	
       	// An itemBitmapID of 0 sets no image, so the ImageView keeps whatever the layout defines.
       	if(item.itemBitmapID!=0){
            img.setImageResource(item.itemBitmapID);
        }
       	
       	Farsi.convertViewtoArabic(vi);       	 

        return vi;
    }
	
}
