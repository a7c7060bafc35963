/*
 * A text-comment form that works only inside CommentActivity, since it casts its activity to that
 * type. The title and episode ID come from the two-argument constructor, which also stores them as
 * arguments, or from those arguments when the system rebuilds the fragment with the empty
 * constructor. A send click checks that the text is not empty, builds a RecordedEposideManager
 * with the ID, the text and the progress bar, starts the send with the activity as listener, and
 * hands the manager to the activity so it can read the response. onResume consumes the activity's
 * retry flag or else switches the default locale, and onPause hides the keyboard.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.Locale;

import raldebex.Managers.Classes.RecordedEposideManager;

public class CommentTextFragment extends Fragment implements View.OnClickListener {
	protected String mTitle;
	protected int mID;
	EditText mCommentText;
	Button mSendButton;
	ProgressBar mProgressBar;

	public int getmID() {
		return mID;
	}

	public void setmID(int mID) {
		this.mID = mID;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	InputMethodManager mInputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A restored fragment takes its title and episode back from its arguments.
		if (getArguments() != null) {
			setmTitle(getArguments().getString("TITLE"));
			setmID(getArguments().getInt("EPISODE"));
		}
		// Inflated without a parent, so the root's layout params are set by hand further down.
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.text_comment_fragment, null);
		mCommentText = (EditText) mView.findViewById(R.id.ed_comment_text);
		mSendButton = (Button) mView.findViewById(R.id.btn_comment_sendtext);
		mProgressBar = (ProgressBar) mView
				.findViewById(R.id.pb_send_comment_text);
		mProgressBar.setVisibility(View.GONE);
		MPCStyles.setButtonStyles(getActivity(), mSendButton);
		mSendButton.setOnClickListener(this);
		Farsi.convertViewtoArabic(mView);
		// Needed because inflating with a null parent leaves the root without the layout params
		// from the XML.
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return mView;
	}

	/** Used when the system restores the fragment: the title and episode come back from its arguments. */
	public CommentTextFragment() {
	}

	public CommentTextFragment(String mComingTitle, int mComingID) {
		setmTitle(mComingTitle);
		setmID(mComingID);
		Bundle arguments = new Bundle();
		arguments.putString("TITLE", mComingTitle);
		arguments.putInt("EPISODE", mComingID);
		setArguments(arguments);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_comment_sendtext:
			// Empty text only marks the field with an error and sends nothing; text made only of
			// spaces passes.
			if (mCommentText.getText().toString().length() == 0) {
				mCommentText.setError("*");
			} else {
				RecordedEposideManager mRecordedEpisodeManager = new RecordedEposideManager(
						new ConnectionsManager());
				// The manager takes the episode ID as a string, so 42 is sent as "42".
				mRecordedEpisodeManager.setmEpisodeID(String
						.valueOf(getmID()));
				mRecordedEpisodeManager.setmComment(mCommentText.getText()
						.toString());
				mRecordedEpisodeManager.setmProgressBar(mProgressBar);
				mRecordedEpisodeManager
						.sendEpisodeComment((CommentActivity) getActivity());
				((CommentActivity) getActivity())
						.setmManager(mRecordedEpisodeManager);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// After an error response the activity raises this flag; a short notice is shown and the
		// flag is lowered so it appears once.
		if (((CommentActivity) getActivity()).getretreiveaccesstoken()) {
			Toast.makeText(getActivity(), "resend", Toast.LENGTH_LONG).show();
			((CommentActivity) getActivity()).setretreiveaccesstoken(false);
		}

		else {

			Locale[] loc = Locale.getAvailableLocales();

			// Without the flag, Persian ("fa") becomes the default locale and the base context's
			// resources are updated, which affects resources loaded from then on.
			String languageToLoad = "fa";
			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity().getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getActivity().getBaseContext().getResources()
									.getDisplayMetrics());
		}
	}
	
	
@Override
	public void onPause(){
		super.onPause();
		// Hides the soft keyboard through the text field's window token whenever the fragment
		// leaves the foreground.
		mCommentText.clearFocus();
		mInputMethodManager.hideSoftInputFromWindow(mCommentText.getWindowToken(),0);
	}
}
