/*
 * Shows a two-button prompt after an audio error, letting the user skip the file or stream it
 * instead. show() builds the dialog from the dialog_player layout and sends both buttons to this
 * class's onClick, which passes the press on to the matching caller listener. If the layout's
 * check box is ticked at that moment, the choice is also stored through SettingsDB as an
 * MPCPlayer.OnErrorOptions value. show() must run before any click arrives, because it is what
 * assigns the check box.
 */
package com.selrario.menassah.Dialogs;

import DB.SettingsDB;

import Font.Farsi;
import Font.MPCStyles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.selrario.menassah.R;
import com.selrario.menassah.player.MPCPlayer;

public class AudioErrorDialog implements DialogInterface.OnClickListener{
	
	/**
	 * Assigned in show(); onClick reads it without a null check.
	 */
	protected CheckBox chkBox;
	
	private Context _context;
	/**
	 * Either may be null, in which case pressing that button passes nothing on.
	 */
	private DialogInterface.OnClickListener _skipClickListener,_streamClickListener;
	protected AlertDialog _alertDia;
	
	public AudioErrorDialog(Context cont,DialogInterface.OnClickListener _tempSkipClickListener,DialogInterface.OnClickListener _tempStreamClickListener){
		_context=cont;
		_skipClickListener=_tempSkipClickListener;
		_streamClickListener=_tempStreamClickListener;
	}
	public void show(){
		_alertDia=new AlertDialog.Builder(_context).create();
		LayoutInflater inflater = _alertDia.getLayoutInflater();
		View _view=inflater.inflate(R.layout.dialog_player, null);
		_alertDia.setView(_view);
		_alertDia.setButton(DialogInterface.BUTTON_POSITIVE,_context.getString(R.string.SkipFile), this);
		_alertDia.setButton(DialogInterface.BUTTON_NEGATIVE,_context.getString(R.string.Stream), this);
		chkBox=(CheckBox)_view.findViewById(R.id.chkBox_dialogPlayer);
		_alertDia.show();
		// Buttons are fetched only after show(), because AlertDialog creates them when the dialog
		// is first shown; the null checks cover a button that is still absent.
		Button _temp=_alertDia.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(_temp!=null){
			Farsi.convertViewtoArabic(_temp);
			MPCStyles.setButtonStyles(_context, _temp);
		}
		_temp=_alertDia.getButton(DialogInterface.BUTTON_POSITIVE);
		if(_temp!=null){
			Farsi.convertViewtoArabic(_temp);
			MPCStyles.setButtonStyles(_context, _temp);
		}
		Farsi.convertViewtoArabic(_view);
	}
	public DialogInterface.OnClickListener getSkipClickListener() {
		return _skipClickListener;
	}
	public void setSkipClickListener(DialogInterface.OnClickListener _skipClickListener) {
		this._skipClickListener = _skipClickListener;
	}
	public DialogInterface.OnClickListener getStreamClickListener() {
		return _streamClickListener;
	}
	public void setStreamClickListener(DialogInterface.OnClickListener _streamClickListener) {
		if(this._streamClickListener!=_streamClickListener){
			this._streamClickListener = _streamClickListener;
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which==DialogInterface.BUTTON_POSITIVE){
			if(getSkipClickListener()!=null){
				getSkipClickListener().onClick(dialog, which);
			}
		}else if(which==DialogInterface.BUTTON_NEGATIVE){
			if(getStreamClickListener()!=null){
				getStreamClickListener().onClick(dialog, which);
			}
		}
		// Runs after the press is passed on, so the caller's listener acts before the preference
		// is saved; for example, ticking the box and pressing Stream stores OnErrorOptions.Stream.
		if(chkBox.isChecked()){
			SettingsDB db=new SettingsDB(_context);
    		// None remains only if the press came from a button other than these two.
    		MPCPlayer.OnErrorOptions option=MPCPlayer.OnErrorOptions.None;
    		if(which==DialogInterface.BUTTON_POSITIVE){
    			option=MPCPlayer.OnErrorOptions.Skip;
    		}else if(which==DialogInterface.BUTTON_NEGATIVE){
    			option=MPCPlayer.OnErrorOptions.Stream;
    		}
        	db.savePlayerCheckBox(option);
		}
	}
	

}
