/*
 * Presents a Load/Delete choice as a list dialog, and the chosen index (0 for Load, 1 for Delete)
 * goes to the listener set through setOnClickListener. The PlaylistManager is only stored and
 * returned here, for the listener's owner to use.
 */
package com.selrario.menassah.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import raldebex.Managers.Classes.PlaylistManager;

public class PlaylistsDialog extends DialogFragment {
	
	protected PlaylistManager _playlist;
	protected DialogInterface.OnClickListener _listener;
    
    public void setOnClickListener(DialogInterface.OnClickListener listener){
    	if(_listener!=listener){
    		_listener=listener;
    	}
    }
    public DialogInterface.OnClickListener getOnClickListener(){
    	return _listener;
    }
    public PlaylistManager getPlaylist() {
		return _playlist;
	}
    public void setPlaylist(PlaylistManager _playlist) {
		this._playlist = _playlist;
	}
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The listener must be set before the dialog is created, since the builder takes it at
        // this point.
        builder.setItems(new String[]{"Load","Delete"}, getOnClickListener());
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
