/*
 * Wraps AlertDialog in two ways. The two-argument constructor plus addToMenuList and show build a
 * list dialog of named icons. The five-argument constructor shows a message dialog with two styled
 * buttons straight away.
 */
package com.selrario.menassah.customCells;

import Font.Farsi;
import Font.MPCStyles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrario.BaseAdapters.MenuListAdapter.MenuListAdapter;
import com.selrario.menassah.R;

import java.util.ArrayList;

import raldebex.DataTypes.MyMenuItem;

public class MenuDialogList {

  
	/**
	 * Created by the first addToMenuList; items keep their insertion order, which is the index the
	 * listener receives as which.
	 */
	private ArrayList<MyMenuItem> list;
	private MenuListAdapter _menulistadapter;
	private DialogInterface.OnClickListener _listener;
	private Context _context;
	 
	public MenuDialogList(Context context, DialogInterface.OnClickListener listener)
	{
		_context = context;
		_listener = listener;
	}
	
	
	public void addToMenuList(String name, int iconID)
	{
		if(list == null)
		{
			list = new ArrayList<MyMenuItem>();
		}
		MyMenuItem items = new MyMenuItem();
		items.itemName = name;
		items.itemBitmapID = iconID;
		
		list.add(items);
	}
	public void show()
	{
		
		
		// A new adapter over the current list is built on every show, so items added after one
		// show appear in the next.
		_menulistadapter = new MenuListAdapter(_context, list);
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setAdapter(_menulistadapter, _listener);
		builder.create();
		builder.show();
	
	 
	}
    
    public MenuDialogList(Context context, String message, String positiveButtonTitle, 
    		String negativeButtonTitle, DialogInterface.OnClickListener positiveButtonListener  ){
    	
       
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		
		LayoutInflater inflater = alertDialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.alert_layout,null);
		TextView txt = (TextView) view.findViewById(R.id.text_alertLayout);
		alertDialog.setView(view);
		txt.setText(message);
        
        // The caller's positive title and listener go on the negative slot; the positive slot gets
        // the negative title and only cancels.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, positiveButtonTitle, positiveButtonListener);
        
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, negativeButtonTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            } 
        }); 
        
        
        // The buttons are looked up only after show, with null checks in case one is absent.
        alertDialog.show();
        Farsi.convertViewtoArabic(view);
         
        // -2 and -1 are AlertDialog.BUTTON_NEGATIVE and BUTTON_POSITIVE.
        Button tempButton = alertDialog.getButton(-2);
        
        
        if(tempButton != null)
        {
        	Farsi.convertViewtoArabic(tempButton);	
        	MPCStyles.setButtonStyles(context, tempButton);
        }
        
        
        
    	tempButton = alertDialog.getButton(-1);
        
        if(tempButton != null)
        {
        	Farsi.convertViewtoArabic(tempButton);
        	MPCStyles.setButtonStyles(context, tempButton);
        }
    }
}
