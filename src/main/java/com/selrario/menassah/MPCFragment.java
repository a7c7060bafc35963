/*
 * Base fragment that builds a shared frame with loading, no-connection and no-results overlays
 * around a content container. Subclasses call super.onCreateView and then fill the container
 * through addContentView. The _showing flags record each overlay's state so onStart can replay it
 * through the preview methods, which subclasses may override. Header changes such as the title and
 * side views go to the host when it is a HeaderedActivity. Two dialog helpers inflate a shared
 * alert layout and style its buttons after showing.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class MPCFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept so onStart can apply the title again after the fragment restarts.
	 */
	protected String _title;
	protected boolean _showingLoading;
	protected boolean _showingNoConnection;
	protected boolean _showingNoResults = false;
	protected String _noResultsText;
	protected View _loadingView;
	protected View _noConnectionView;
	protected View _noResultsView;
	protected TextView _txtNoResults;
	protected LinearLayout _contentView;
	protected Button _btnReload;
	protected boolean hasShowedLogin;
	public static final String PLAYER_TAG = "PLAYER_FRAGMENT";
	public static final String CONTENT_TAG = "CONTENT_FRAGMENT";
	public static final String MENU_TAG = "MENU_FRAGMENT";
	public static final String FILL_FRAGMENT = "FILL_FRAGMENT";
	public static final String DIALOG_TAG = "DIALOG_FRAGMENT";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mpc_fragment, container, false);
		// Any host other than RecordActivity is cast to HeaderedActivity, so the fragment must
		// live in one of the two or this throws ClassCastException.
		if(!(this.getActivity()instanceof RecordActivity))
			((HeaderedActivity) this.getActivity()).setAllowedToShowMenu(true, true);
		_loadingView = view.findViewById(R.id.loadingView);
		_noConnectionView = view.findViewById(R.id.noConnectionView);
		_noResultsView = view.findViewById(R.id.noResultsView);
		_contentView = (LinearLayout) view.findViewById(R.id.sp_content);
		_btnReload = (Button) view.findViewById(R.id.btnReload);
		_btnReload.setOnClickListener(this);

		// ARGB string for half-transparent black, used as both colours of the loading and
		// no-results backgrounds.
		int c = Color.parseColor("#80000000");

		_loadingView.setBackgroundDrawable(MPCStyles.getDrawable(getActivity(),c,c));
		_noResultsView.setBackgroundDrawable(MPCStyles.getDrawable(getActivity(),c,c));
		_txtNoResults = (TextView) view.findViewById(R.id.txtNoResults);
		// This also sets _noResultsText to its default when it is unset, which setNoResultsText
		// relies on.
		_txtNoResults.setText(this.getNoResultsText());
		Farsi.convertViewtoArabic(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The base preview methods act only when the flag changes, so passing back the current
		// flag changes views only in overrides without that check.
		if (_title != null) {
			setTitle(_title);
		}
		previewLoading(_showingLoading);
		previewNoConnection(_showingNoConnection);
		previewNoResults(_showingNoResults);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same host cast as in onCreateView, repeated on each resume.
		if(!(this.getActivity()instanceof RecordActivity))
			((HeaderedActivity) this.getActivity()).setAllowedToShowMenu(true, true);
		
	}

	public boolean hasResults(){
		return false;
	}
	
	public void runOnUiThread(Runnable action) {
		// The action is dropped when the fragment has no activity, for example after detaching.
		Activity act = getActivity();
		if (act != null) {
			act.runOnUiThread(action);
		}
	}

	public void previewLoading(boolean value) {
		// Acts only on a change and only once the views exist; showing loading also hides the
		// no-results overlay.
		if (_loadingView != null && _showingLoading != value) {
			_showingLoading = value;
			if (value) {
				_loadingView.setVisibility(View.VISIBLE);
				previewNoResults(false);				
			} else {
				_loadingView.setVisibility(View.INVISIBLE);
			}
		}

	}

	public void previewNoConnection(boolean value) {
		if (_noConnectionView != null && _showingNoConnection != value) {
			_showingNoConnection = value;
			if (value) {
				_noConnectionView.setVisibility(View.VISIBLE);
			} else {
				_noConnectionView.setVisibility(View.INVISIBLE);
			}
		}

	}
	
	public void setNoResultsText(String text){
		// _noResultsText must already be set, as onCreateView ensures. While the overlay is
		// hidden, the new text is applied by the next previewNoResults(true).
		if (!_noResultsText.equals(text)) {
			_noResultsText = text;
			if (_showingNoResults){
				_txtNoResults.setText(_noResultsText);
				Farsi.convertViewtoArabic(_txtNoResults);
			}
		}
	}
	
	public String getNoResultsText(){
		// Falls back to the NoResultsMsg resource the first time and keeps it.
		if (_noResultsText == null) 
			_noResultsText = getString(R.string.NoResultsMsg);
		return _noResultsText;
	}

	public void previewNoResults(boolean value) {
		if (_noResultsView != null && _showingNoResults != value) {
			// A request to show while loading keeps the overlay hidden but still records the flag
			// as true. After loading ends it stays hidden until the flag is set false and then
			// true again.
			if(value && !_showingLoading){
				_noResultsView.setVisibility(View.VISIBLE);
				_txtNoResults.setText(getNoResultsText());
				Farsi.convertViewtoArabic(_txtNoResults);
			}else {
				_noResultsView.setVisibility(View.INVISIBLE);
			}
			_showingNoResults = value;
		}

	}

	protected void addContentView(View v) {
		if(_contentView != null){			
			// A view still attached elsewhere is detached first, because Android refuses to add a
			// view that already has a parent. With no content container, nothing is added.
			if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			_contentView.addView(v);
		}
	}

	protected void addContentView(View v, int i) {
		if(_contentView != null){			
			if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			// i is the child index within the content container.
			_contentView.addView(v,i);
		}
	}

	public void setTitle(String title) {
		// Stored even when detached, so onStart can apply it later.
		_title = title;
		Activity act = this.getActivity();
		if (act != null) {
			if (act instanceof HeaderedActivity) {
				((HeaderedActivity) act).setTitle(title);
			}
		}
	}
	
	public void setTitleView(View v) {
		Activity act = this.getActivity();
		if (act instanceof HeaderedActivity) {
			((HeaderedActivity) act).setTitleView(v);
		}	
	}

	public void setRightView(View view) {
		Activity act = getActivity();
		if (act != null) {
			if (act instanceof HeaderedActivity) {
				((HeaderedActivity) act).setRightView(view);
			}
		}
	}

	public void setLeftView(View view) {
		Activity act = getActivity();
		if (act != null) {
			if (act instanceof HeaderedActivity) {
				((HeaderedActivity) act).setLeftView(view);
			}
		}
	}
	
	public void setShowingPlayer(boolean value){
		Activity act = getActivity();
		if (act != null) {
			if (act instanceof HeaderedActivity) {
				((HeaderedActivity) act).setShowPlayer(value);
			}		
		}		
	}
	
	public void setShowingMenu(boolean value){
		Activity act = getActivity();
		if (act != null) {
			if (act instanceof HeaderedActivity) {
			}		
		}		
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == _btnReload.getId()) {

		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	   // Marks the fragment user-visible and adds a fixed entry, so the saved bundle holds at
	   // least one value before the superclass saves.
	   setUserVisibleHint(true);
	   outState.putString("DO NOT CRASH", "OK");
	   super.onSaveInstanceState(outState);
	}
	
	public void showMessageDialog(Context c, String messageToShow) {
		// The dialog is built from c, but its button is styled with getActivity(). The single OK
		// button sits in the negative slot and only cancels.
		AlertDialog alertDialog = new AlertDialog.Builder(c).create();
		View view = alertDialog.getLayoutInflater().inflate(R.layout.alert_layout, null);
		final TextView txt = (TextView) view.findViewById(R.id.text_alertLayout);
		alertDialog.setView(view);
		txt.setText(messageToShow);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				c.getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
		Farsi.convertViewtoArabic(view);
		
		// Dialog buttons exist only once the dialog is shown, so they are fetched and styled after
		// show, and null is skipped.
		Button tempButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (tempButton != null) {
			Farsi.convertViewtoArabic(tempButton);
			MPCStyles.setButtonStyles(getActivity(), tempButton);
		}
	}

	public void showAlert(String message, String positiveButtonTitle, String negativeButtonTitle, String neutralButtonTitle,
			DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener, DialogInterface.OnClickListener neutralButtonListener) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		View view = alertDialog.getLayoutInflater().inflate(R.layout.alert_layout, null);
		final TextView txt = (TextView) view.findViewById(R.id.text_alertLayout);
		alertDialog.setView(view);
		txt.setText(message);
		// positiveButtonTitle fills the NEGATIVE slot and negativeButtonTitle the POSITIVE slot. A
		// null title leaves that slot out, and a null negative listener falls back to cancelling.
		if(positiveButtonTitle != null)
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, positiveButtonTitle, positiveButtonListener);
		
		if(negativeButtonTitle != null)
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,negativeButtonTitle,
					negativeButtonListener == null?new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}:negativeButtonListener);
		
		if(neutralButtonTitle!=null)
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,neutralButtonTitle, neutralButtonListener);
		
		// Converted before showing and again at the end, after the buttons are fetched.
		Farsi.convertViewtoArabic(view);
		alertDialog.show();
		
		Button tempButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (tempButton != null) {
			Farsi.convertViewtoArabic(tempButton);
			MPCStyles.setButtonStyles(getActivity(), tempButton);
		}
				
		tempButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (tempButton != null) {
			Farsi.convertViewtoArabic(tempButton);
			MPCStyles.setButtonStyles(getActivity(), tempButton);
		}
		
		tempButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if (tempButton != null) {
			Farsi.convertViewtoArabic(tempButton);
			MPCStyles.setButtonStyles(getActivity(), tempButton);
		}
		Farsi.convertViewtoArabic(view);

	}
	/**
	 * Stored together by setmViewContainer; mPixelsToMove has its own getter and setter.
	 */
	View mContainer,mPlayerContainer;
	int mPixelsToMove;
	public void setmViewContainer(View mComingView, View mpalyerHandler) {
		this.mContainer = mComingView;
		this.mPlayerContainer = mpalyerHandler;
	}
	
	public int getmPixelsToMove() {
		return mPixelsToMove;
	}

	public void setmPixelsToMove(int mPixelsToMove) {
		this.mPixelsToMove = mPixelsToMove;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
