/*
 * Password reset screen. It adds the reset form to the base fragment's content area and registers
 * itself as the shared UserManager's reset listener. A button tap sends the typed email to
 * ResetPassword. The manager reports back through the three reset callbacks, which toggle the
 * progress bar and button or show a message dialog. onDestroyView removes the registration only if
 * this fragment is still the listener.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IResetPasswordListener;

public class ForgetPasswordFragment extends MPCFragment implements IResetPasswordListener {

	protected Button btnForgotPassword;
	protected EditText EditTxtEmail;
	protected ProgressBar prgBar;

	public ForgetPasswordFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		View forgetview = inflater.inflate(R.layout.forget_password, container, false);

		// Replaces any earlier reset listener on the shared manager. onCreateView and
		// onDestroyView both use UserManager.defaultManager without a null check, so it must exist
		// while this screen is shown.
		UserManager.defaultManager.setIResetPasswordListener(this);

		btnForgotPassword = (Button) forgetview.findViewById(R.id.btnRestorePassword_forget_password);
		btnForgotPassword.setOnClickListener(this);
		MPCStyles.setButtonStyles(getActivity(), btnForgotPassword);
		EditTxtEmail = (EditText) forgetview.findViewById(R.id.txtEmail_forget_password);
		prgBar = (ProgressBar) forgetview.findViewById(R.id.prgBar_ForgotPassword);
		addContentView(forgetview);
		Farsi.convertViewtoArabic(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == btnForgotPassword.getId() && UserManager.defaultManager != null) {
			String txtMail = EditTxtEmail.getText().toString();
			// An empty field only marks the box with a "*" error and sends nothing; text made only
			// of spaces is sent as typed.
			if (!txtMail.equals("")) {
				UserManager.defaultManager.ResetPassword(txtMail);
			} else {
				EditTxtEmail.setError("*");
			}
		}
	}

	@Override
	public void previewLoading(boolean value) {
		// The button is greyed out and disabled while a request runs, so a second reset cannot be
		// sent until the manager reports that loading ended.
		if (value) {
			prgBar.setVisibility(View.VISIBLE);
			MPCStyles.setButtonDisabledStyles(getActivity(), btnForgotPassword);
		} else {
			prgBar.setVisibility(View.INVISIBLE);
			MPCStyles.setButtonStyles(getActivity(), btnForgotPassword);
		}
		boolean isButtonEnabled = true;
		if (value) isButtonEnabled = false;
		btnForgotPassword.setEnabled(isButtonEnabled);
	}

	public void resetPasswordIsLoadingChanged(boolean value) {
		previewLoading(value);
	}

	public void resetPasswordSucceeded() {
		showMessageDialog(this.getActivity(), getString(R.string.PasswordResetSucceeded));
	}

	public void resetPasswordFailed(Exception ex) {
		// An MPCException shows its own message and a ConnectionException shows the generic
		// connection error text; any other exception shows no dialog.
		if (ex instanceof MPCException) {
			showMessageDialog(this.getActivity(), ex.getMessage());
		} else if (ex instanceof ConnectionException) {
			showMessageDialog(this.getActivity(), getString(R.string.connection_error));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The shared manager no longer calls back into this screen once its views are gone.
		if (UserManager.defaultManager.getResetPasswordListener() == this)
			UserManager.defaultManager.setIResetPasswordListener(null);
	}
}
