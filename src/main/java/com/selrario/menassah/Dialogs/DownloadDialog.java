/*
 * Offers a one-item list whose only entry is the Farsi-converted Delete string; picking it calls
 * the listener given at construction with which equal to 0.
 */
package com.selrario.menassah.Dialogs;

import Font.Farsi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selrario.menassah.Home;
import com.selrario.menassah.R;

public class DownloadDialog extends DialogFragment {
	
	protected DialogInterface.OnClickListener _listener;
	/**
	 * Taken from Home.sharedActivity at the moment the fragment object is created, not when the
	 * dialog is built.
	 */
	protected Typeface typeFace=Farsi.GetFarsiFont(Home.sharedActivity);
	
	public DownloadDialog(DialogInterface.OnClickListener listener){
    	setOnClickListener(listener);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items=new String[]{Farsi.Convert(getString(R.string.Delete))};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The listener is read here, so changing it after the dialog is built has no effect on the
        // list already shown.
        builder.setItems(items, getOnClickListener());
        return builder.create();
    }
    public void setOnClickListener(DialogInterface.OnClickListener listener){
    	if(_listener!=listener){
    		_listener=listener;
    	}
    }
    public DialogInterface.OnClickListener getOnClickListener(){
    	return _listener;
    }
}
