/*
 * Lets the signed-in user submit a new email address through the shared UserManager and shows how
 * the request went. onCreateView puts the form into the base fragment's content area, shows the
 * current address and registers this fragment as the manager's change-email listener. A button
 * click sends the request, and the manager reports loading, success or failure back through the
 * IChangeEmailListener methods. On success, once the user presses OK, the new address is written
 * into the cached user, saved locally, and the optional IemailChanged listener is told.
 */
package com.selrario.menassah;

import DB.SettingsDB;

import Font.Farsi;
import Font.MPCStyles;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import raldebex.DataTypes.User;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IChangeEmailListener;

public class ChangeEmailFragment extends MPCFragment implements IChangeEmailListener
{
	/**
	 * Lets the host learn that the new address has been saved locally; called from the success
	 * dialog's OK handler.
	 */
	public interface IemailChanged
	{
		void emailChanged();
	}
	
	protected ProgressBar progBar;
	protected EditText txtNewMail;
	protected TextView txtCurrentEmail;
	protected Button btnChangeMail;
	/**
	 * May stay null, in which case nobody is notified.
	 */
	protected IemailChanged _emailChangedListener;
	
	public void setEmailChangedListener(IemailChanged listener)
	{
		_emailChangedListener = listener;
	}
	
	public IemailChanged getEmailChangedListener()
	{
		return _emailChangedListener;
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) 
	 {
		 View v = super.onCreateView(inflater, container, savedInstanceState);
		 View loginView = inflater.inflate(R.layout.change_email, container, false);
		 
		 // Registered before any click so that loading, success and failure callbacks reach this
		 // screen; the manager keeps one listener, which is why onDestroyView checks identity
		 // before clearing it.
		 UserManager.defaultManager.setIChangeEmailListener(this);
		 
		 // Change mail button
		 this.btnChangeMail = (Button)loginView.findViewById(R.id.btnChange_ChangeEMail);
		 this.btnChangeMail.setOnClickListener(this);
		 MPCStyles.setButtonStyles(getActivity(), btnChangeMail);
		 
		 this.txtNewMail = (EditText)loginView.findViewById(R.id.txtNewMail_ChangeEMail);
		 this.txtCurrentEmail = (TextView)loginView.findViewById(R.id.txtCurrentEmail_ChaneEmail);
		 this.progBar = (ProgressBar)loginView.findViewById(R.id.progBar_ChangeEMail);
		 
		 // show the current email
		 this.txtCurrentEmail.setText( UserManager.defaultManager.getUser().Email);
		 
		 // The inflated form goes into the base fragment's content area, while v, the base view,
		 // is what gets returned.
		 this.addContentView(loginView);
		 
		 Farsi.convertViewtoArabic(v);
		 return v;		 
	 }
	
	@Override  
	public void onClick(View v)
	{
		super.onClick(v);
		// super.onClick runs first for the base class's own controls; the id check keeps only
		// clicks on the change button.
		if (v.getId() == btnChangeMail.getId() && UserManager.defaultManager != null)
		{
			String newEmail = this.txtNewMail.getText().toString();
			// An empty field sends nothing and shows no message; text made only of spaces is still
			// sent.
			if(!newEmail.equals(""))
			{
				UserManager.defaultManager.ChangeEmail(newEmail);
			}			
		}
	}


	/**
	 * While a request runs the spinner shows and the button is disabled, so a second click cannot
	 * start another request; false restores both.
	 */
	@Override
	public void previewLoading(boolean value) 
	{
		if(value)
		{
			this.progBar.setVisibility(View.VISIBLE);
			MPCStyles.setButtonDisabledStyles(getActivity(), this.btnChangeMail);
		}
		else
		{
			this.progBar.setVisibility(View.INVISIBLE);
			MPCStyles.setButtonStyles(getActivity(), this.btnChangeMail);
		}
		
		this.btnChangeMail.setEnabled(!value);
	}
	
	@Override
	public void changeEmailIsLoadingChanged(boolean value) 
	{
		this.previewLoading(value);
	}
	
	@Override
	public void changeEmailSucceeded() 
	{
		// The follow-up work waits until the user presses OK on the success alert.
		DialogInterface.OnClickListener pressBack = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Goes back only while this screen is still the fragment tagged CONTENT_FRAGMENT,
				// so a different screen shown there is not closed.
				Fragment mPopFragment = getActivity().getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
				if(mPopFragment instanceof ChangeEmailFragment){
					((HeaderedActivity) getActivity()).contentBack();
				}
				
				// update the local database
				SettingsDB settDB = new SettingsDB(getActivity());
				User user = UserManager.defaultManager.getUser();
				// Reads the field when OK is pressed, which is the address that was sent unless
				// the field was edited meanwhile.
				user.Email = txtNewMail.getText().toString();
				settDB.saveUserInfo(user);
				
				if(_emailChangedListener != null)
					_emailChangedListener.emailChanged();
			}
		};
		
		showAlert(getString(R.string.EmailChangedSucceeded), null, getString(R.string.OK), null, null, pressBack, null);
		
	}



	@Override
	public void changeEmailFailed(Exception ex) 
	{
		// Server errors show the exception's own message, connection errors a generic text, and
		// any other exception type shows nothing.
		if (ex instanceof MPCException)
		{
			showMessageDialog(getActivity(), ex.getMessage());		
		}
		else if (ex instanceof ConnectionException)
		{
			showMessageDialog(getActivity(), getString(R.string.connection_error));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The shared manager no longer calls back into this screen once its views are gone.
		if (UserManager.defaultManager.getChangeEmailListener() == this)
			UserManager.defaultManager.setIChangeEmailListener(null);
	}
}
