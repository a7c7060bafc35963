/*
 * Asks for a name and saves the current playlist under it through a PlaylistManager, which reports
 * back through the OnSaveAsListener methods. Pressing Save As or Enter copies the text into the
 * playlist's Name; checkLoginAndSaveAs then saves at once, or waits on UserManager.defaultManager,
 * opening a LoginFragment if needed. While saving, a progress bar shows and Save As is disabled;
 * on success the dialog closes and the ID and name go to SettingsDB and the episodes player's
 * playlist.
 */
package com.selrario.menassah.Dialogs;

import DB.SettingsDB;

import Font.Farsi;
import Font.MPCStyles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.LoginFragment;
import com.selrario.menassah.R;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.Playlist;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.PlaylistManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.ISecretValueListener;
import raldebex.Managers.Interfaces.OnSaveAsListener;

public class SavePlaylistAsDialog implements DialogInterface.OnClickListener,OnSaveAsListener, ISecretValueListener, DialogInterface.OnKeyListener,View.OnClickListener{

	/**
	 * Created by the first setPlaylist call with this dialog as its save-as listener, so it is set
	 * once the constructor has run.
	 */
	protected PlaylistManager _psMgr;
	protected View _view;
	protected AlertDialog _alertDia;
	protected EditText _txtName;
	protected Context _context;
	protected ProgressBar _loadingView;
	protected DialogInterface.OnDismissListener _onDismissListener;
	
	public void setOnDismissListener(DialogInterface.OnDismissListener _onDismissListener) {
		this._onDismissListener = _onDismissListener;
	}
	public DialogInterface.OnDismissListener getOnDismissListener() {
		return _onDismissListener;
	}
	public SavePlaylistAsDialog(Context context,Playlist playlist){
		setPlaylist(playlist);
		_context=context;
	}
	/**
	 * Assigns _alertDia, _txtName and _loadingView, which every handler uses, so it must run
	 * first.
	 */
	public void show(){
		_alertDia=new AlertDialog.Builder(_context).create();
		_alertDia.setOnKeyListener(this);
		LayoutInflater inflater = _alertDia.getLayoutInflater();
		View view = inflater.inflate(R.layout.saveas_dialog, null);
		_txtName=(EditText)view.findViewById(R.id.txtName_saveAsDialog);
		_loadingView=(ProgressBar)view.findViewById(R.id.loading_saveAsDialog);
		InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		_view=view;
		_alertDia.setView(view);
		// The positive button is labelled Cancel and the negative one Save As; onClick and onKey
		// depend on this mapping.
		_alertDia.setButton(DialogInterface.BUTTON_POSITIVE,_context.getString(R.string.Cancel), this);
		_alertDia.setButton(DialogInterface.BUTTON_NEGATIVE,_context.getString(R.string.SaveAs), this);
		_alertDia.setOnDismissListener(getOnDismissListener());
		_alertDia.show();
		Button _temp=_alertDia.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(_temp!=null){
			Farsi.convertViewtoArabic(_temp);
			MPCStyles.setButtonStyles(_context, _temp);
			// Replacing the button's own click listener after show() keeps the dialog open on Save
			// As, so it stays up while the save runs and closes only in saveAsSucceeded.
			_temp.setOnClickListener(this);
		}
		_temp=_alertDia.getButton(DialogInterface.BUTTON_POSITIVE);
		if(_temp!=null){
			Farsi.convertViewtoArabic(_temp);
			MPCStyles.setButtonStyles(_context, _temp);
		}
		Farsi.convertViewtoArabic(_view);
	}
	public Playlist getPlaylist() {
		if(_psMgr==null){
			return null;
		}
		return _psMgr.getPlaylist();
	}
	public void setPlaylist(Playlist playlist) {
		if(_psMgr==null){
			_psMgr= new PlaylistManager(new ConnectionsManager());
			_psMgr.setSaveAsListener(this);
		}
    	_psMgr.setPlaylist(playlist);
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which==DialogInterface.BUTTON_POSITIVE){
			// Only Cancel reaches here, because Save As was given its own View.OnClickListener in
			// show().
			dialog.cancel();
		}
	}
	private void checkLoginAndSaveAs(){
		if(UserManager.defaultManager == null){
			UserManager.defaultManager = new UserManager(new ConnectionsManager());
		}
		// Done starts the save at once; Loading means the result is pending, so this dialog waits
		// for secretValueStatusChanged. Any other status opens a LoginFragment and waits the same
		// way when the context is a HeaderedActivity; otherwise nothing happens.
		if(UserManager.defaultManager.getStatus() == SecretValueStatus.Done){
			_psMgr.SaveAs();
		} else if(UserManager.defaultManager.getStatus() == SecretValueStatus.Loading) {
			UserManager.defaultManager.addSecretValueListener(this);
		} else if(_context instanceof HeaderedActivity){
			((HeaderedActivity)_context).addContentFragment(new LoginFragment(), true);
			UserManager.defaultManager.addSecretValueListener(this);
		}
	}
	@Override
	public void saveAsIsLoadingChanged(boolean value) {
		if(value){
			_loadingView.setVisibility(ProgressBar.VISIBLE);
			// Disabling Save As while loading blocks a second request until the first reports
			// back.
			_alertDia.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
		}else{
			_loadingView.setVisibility(ProgressBar.INVISIBLE);
			_alertDia.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
		}
	}
	@Override
	public void saveAsSucceeded() {
		_alertDia.dismiss();
		SettingsDB db=new SettingsDB(_context);
		db.savePlaylistID(getPlaylist().getID());
		db.savePlaylistName(getPlaylist().Name);
		// The player's current playlist gets the same name and ID only when it is a Playlist
		// instance.
		if(MPCPlayer.getEpisodesPlayer().getPlaylist() instanceof Playlist){
			Playlist ps=(Playlist)MPCPlayer.getEpisodesPlayer().getPlaylist();
			ps.Name = getPlaylist().Name;
			ps.setID(getPlaylist().getID());
		}
	}
	@Override
	public void saveAsFailed(Exception ex) {
		showMessageDialog(ex.getMessage());
	}
	public void showMessageDialog(String message){
        Farsi.showMessageDialog(_context, message);
	}
	@Override
	public void secretValueIsLoading(boolean value) {
		
	}
	@Override
	public void secretValueFailed(MPCConnection connection) {
		
	}
	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
		// Other statuses are ignored; on Done the whole check runs again, and this time it takes
		// the save branch.
		if(status == SecretValueStatus.Done){
			checkLoginAndSaveAs();
		}
	}
	@Override
	public void secretValueSucceeded() {

	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
		     // An empty name leaves the dialog open and only makes the field focusable; any other
		     // length clicks Save As, which repeats the empty check and starts the save.
		     if (_txtName.length() == 0)
		     {
		     	_txtName.setFocusable(true);
		     }
		     else if (_txtName.length() >= 0)
		     {
		     	Button btn=_alertDia.getButton(DialogInterface.BUTTON_NEGATIVE);
                 btn.performClick();
		     }

		     // Every Enter key-down is consumed, whether the field is empty or not.
		     handled = true;
		}
		return handled;
	}
	@Override
	public void onClick(View v) {
		if(_alertDia.getButton(DialogInterface.BUTTON_NEGATIVE).getId()==v.getId()){
			// The text is copied into the playlist before the empty check, so an empty name is
			// still written to Name.
			_psMgr.getPlaylist().Name=_txtName.getText().toString();
			if (_txtName.length() == 0){
				_txtName.setFocusable(true);
				InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}else{
				InputMethodManager imm = (InputMethodManager)_context.
				           getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_txtName.getWindowToken(), 0);
			    checkLoginAndSaveAs();
			}
		}
	}
}
