/*
 * Lets the signed-in user change their password through the shared UserManager, following the same
 * flow as the email screen. onCreateView puts the form into the base fragment's content area and
 * registers this fragment as the manager's change-password listener. A click sends the old and new
 * password, and the manager's callbacks toggle the spinner and show a success alert or an error
 * dialog. On success, pressing OK returns to the previous content screen. onDestroyView
 * unregisters only if this fragment is still the listener.
 */
package com.selrario.menassah;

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

import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IChangePasswordListener;

public class ChangePasswordFragment extends MPCFragment implements IChangePasswordListener
{
	protected ProgressBar prgBar;
	protected Button btnChangePassword;
	protected EditText txtOldPassword;
	protected EditText txtNewPassword;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		View loginView = inflater.inflate(R.layout.change_password, container, false);
		
		// Registered before any click so the manager's callbacks reach this screen; onDestroyView
		// clears it only if no other fragment replaced it.
		UserManager.defaultManager.setIChangePasswordListener(this);
		
		// Change password button
		this.btnChangePassword = (Button)loginView.findViewById(R.id.btnChangePassword_changePassword);
		this.btnChangePassword.setOnClickListener(this);
		this.btnChangePassword.setText(this.getString(R.string.ChangePassword));
		MPCStyles.setButtonStyles(this.getActivity(), this.btnChangePassword);
		
		this.txtOldPassword = (EditText)loginView.findViewById(R.id.editOldPassword_changePassword);
		this.txtNewPassword = (EditText)loginView.findViewById(R.id.editNewPassword_changePassword);
		this.prgBar = (ProgressBar)loginView.findViewById(R.id.prgBar_ChangePassword);
		
		// Add view to content
		addContentView(loginView);
		
		// Here the text conversion is applied to the inflated form itself, not to the returned
		// base view.
		Farsi.convertViewtoArabic(loginView);
		return v;
	}
	
	@Override  
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId() == btnChangePassword.getId() && UserManager.defaultManager != null)
		{
			String oldPass = this.txtOldPassword.getText().toString();
			String newPass = this.txtNewPassword.getText().toString();
			// Both fields must be non-empty; otherwise nothing is sent and no message is shown.
			if(!oldPass.equals("") && !newPass.equals(""))
			{
				UserManager.defaultManager.ChangePassword(oldPass, newPass);					
			}
		}
	}
	
	/**
	 * While a request runs the spinner shows and the button is disabled so no second request can
	 * start; false restores both.
	 */
	@Override
	public void previewLoading(boolean value) 
	{
		if(value)
		{
			this.prgBar.setVisibility(View.VISIBLE);
			MPCStyles.setButtonDisabledStyles(this.getActivity(), this.btnChangePassword);
		}
		else
		{
			this.prgBar.setVisibility(View.INVISIBLE);
			MPCStyles.setButtonStyles(this.getActivity(), this.btnChangePassword);
		}
		
		this.btnChangePassword.setEnabled(!value);
	}
	
	@Override
	public void changePasswordIsLoadingChanged(boolean value) 
	{
		this.previewLoading(value);
	}
	
	@Override
	public void changePasswordSucceeded() 
	{
		DialogInterface.OnClickListener pressBack = new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Goes back only if the fragment tagged CONTENT_FRAGMENT is still this screen, so
				// a different screen shown there is not closed.
				Fragment mPopFragment = getActivity().getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
				if(mPopFragment instanceof ChangePasswordFragment){
					((HeaderedActivity) getActivity()).contentBack();
				}
			}
		};
		
		showAlert(getString(R.string.PasswordChangedSucceeded), null, getString(R.string.OK), null, null, pressBack, null);
		
	}
	
	@Override
	public void changePasswordFailed(Exception ex) 
	{
		// Every MPCException is shown as a wrong old password, whatever its message says;
		// exception types other than these two show nothing.
		if (ex instanceof MPCException)
		{
			showMessageDialog(getActivity(), getString(R.string.InvalidOldPasswrd));		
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
		if (UserManager.defaultManager.getChangePasswordListener() == this)
			UserManager.defaultManager.setIChangePasswordListener(null);
	}
}
