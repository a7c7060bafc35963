/*
 * Hosts the comment screen for one episode, named by the intent extras EPISODE and TITLE, with a
 * two-item switch between an audio RecordFragment and a text CommentTextFragment in one container
 * tagged "commentfragment". The text fragment sends the comment through a RecordedEposideManager,
 * hands that manager to this activity with setmManager and names the activity as its connection
 * listener. connectionSucceeded then reads that manager's response. An error in the response
 * starts the access-token path and raises a flag the text fragment reads in onResume. Otherwise
 * the parsed comment goes back to the caller as the COMMENT extra with RESULT_OK.
 */
package com.selrario.menassah;

import Font.Farsi;

import JSON.CommentsJSON;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrario.menassah.customviews.SegmentedButtons;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.util.Iterator;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.onConnectionListener;
import raldebex.DataTypes.Comment;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.RecordedEposideManager;
import raldebex.Managers.Classes.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends FragmentActivity implements onConnectionListener, SegmentedButtons.OnSegmentedIndexChangedListener {
	protected SegmentedButtons _segSwitch;
	TextView mTitle;
	private int mID;
	private String mEpisodeTitle;
	RecordedEposideManager mManager;
	/**
	 * Raised after an error response; CommentTextFragment reads it in onResume and lowers it, so
	 * its notice fires once.
	 */
	private boolean retreiveaccesstoken = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		_segSwitch = new SegmentedButtons(this);
		_segSwitch.addItem(getString(R.string.AudioComment));
		_segSwitch.addItem(getString(R.string.TextComment));
		// Index 1, text, is selected first to match the text fragment added at the end of
		// onCreate.
		_segSwitch.setSelectedIndex(1);
		_segSwitch.setOnSegmentedIndexChanged(this);
		((ViewGroup) findViewById(R.id.ll_comment_activity)).addView(
				_segSwitch.getView(), 1);
		mTitle = (TextView) findViewById(R.id.lbl_eposidetitle_comment_activity);
		// Falls back to 0 when the intent has no EPISODE extra.
		mID = getIntent().getIntExtra("EPISODE", 0);
		mEpisodeTitle = getIntent().getStringExtra("TITLE");
		mTitle.setText(mEpisodeTitle);
		Farsi.convertViewtoArabic(findViewById(R.id.ll_comment_activity));
		// The tag lets onSegmentedIndexChanged find whichever fragment is currently shown.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.ll_commentfragment,
						new CommentTextFragment(mEpisodeTitle, mID),
						"commentfragment").commit();

	}

	@Override
	public void connectionFailed(MPCConnection connection) {

	}

	@Override
	public void connectionSucceeded(MPCConnection connection) {
		Intent mIntent = new Intent();
		// getmManager must already return the manager that sent the request, because the response
		// is read from its connection.
		CommentsJSON mJson = new CommentsJSON(getmManager().getCon().responseString);
		JSONObject obj = (JSONObject) mJson.message;
		if (mJson.error != null)
		{

			retreiveAccessToken();
			setretreiveaccesstoken(true);

		}
		else{
			// Each key is parsed as the comment's numeric ID and its object as the comment; an
			// entry whose object cannot be read as JSON is skipped.
			Iterator<String> it = obj.keys();
			while (it.hasNext()) {
				String key = it.next();
				try {
					JSONObject json = obj.getJSONObject(key);
					Comment mComment = new Comment();
					mComment = mJson.getComment(json);
					mComment.ID = Integer.valueOf(key);
					mIntent.putExtra("COMMENT", mComment);
					setResult(RESULT_OK, mIntent);
					finish();
				} catch (JSONException e) {

				}
			}
		}
	}

	public RecordedEposideManager getmManager() {
		return mManager;
	}

	public void setmManager(RecordedEposideManager mManager) {
		this.mManager = mManager;
	}
	
	
	/**
	 * Creates the shared UserManager if none exists. With status Done it only reads the cached
	 * user, while Loading does nothing. Any other status shows LoginFragment in mFragmentContainer
	 * with a back-stack entry, so pressing back returns to the comment screen.
	 */
	public void retreiveAccessToken(){
		if (UserManager.defaultManager == null) {
			UserManager.defaultManager = new UserManager(
					new ConnectionsManager());
		}
		if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
			UserManager.defaultManager.getUser();
		} else if (UserManager.defaultManager.getStatus() != SecretValueStatus.Loading) {
			if  (this instanceof CommentActivity){
				FragmentTransaction mTransaction = getSupportFragmentManager()
						.beginTransaction();
				mTransaction.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
				mTransaction.replace(R.id.mFragmentContainer,
						new LoginFragment());
				mTransaction.addToBackStack("");
				mTransaction.commit();	
			}
		}
		
		
	}


	
	public void setretreiveaccesstoken(boolean setvalue){
		retreiveaccesstoken = setvalue;
	}
	
	public boolean getretreiveaccesstoken(){
		return retreiveaccesstoken;
	}

	/**
	 * A fragment is replaced only when the chosen type differs from the one shown, so picking the
	 * current tab again keeps what was typed or recorded; other indexes are ignored.
	 */
	@Override
	public void onSegmentedIndexChanged(SegmentedButtons sender, int index) {

		Fragment mCurrnetFragment = getSupportFragmentManager()
				.findFragmentByTag("commentfragment");
		switch (index) {
		case 0:
			if (!(mCurrnetFragment instanceof RecordFragment)) {
				// The record screen gets the episode through setters, while the text screen gets
				// it through its constructor's arguments.
				RecordFragment mRecordFragment = new RecordFragment();
				mRecordFragment.setmEpisodeIDComment(mID);
				mRecordFragment.setmEpisodeTitleComment(mEpisodeTitle);
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
						.replace(R.id.ll_commentfragment, mRecordFragment, "commentfragment")
						.commit();

			}
			break;
		case 1:
			if (!(mCurrnetFragment instanceof CommentTextFragment)) {
				getSupportFragmentManager()
						.beginTransaction().setCustomAnimations(android.R.anim.fade_in,
								android.R.anim.fade_out)
						.replace(R.id.ll_commentfragment,
								new CommentTextFragment(mEpisodeTitle, mID),
								"commentfragment").commit();
			}
			break;
		default:
			break;
		}

	}

}
