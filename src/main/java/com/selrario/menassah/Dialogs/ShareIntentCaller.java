/*
 * Offers a share chooser with Facebook and Twitter entries and sends the chosen entry to a
 * Facebook feed dialog behind an open publish session, or to Twitter. Twitter is reached through
 * the installed Twitter app's send activity, or through an in-app tweet dialog after OAuth.
 * showShareDialog is the entry point: it scans ACTION_SEND handlers, records any Twitter match in
 * static fields, and its click handler calls facebookSessionFeedDialog or twitterFeedDialog.
 * Static fields hold the context, episode and playlist ID because the Facebook session callback
 * runs later and reads them instead of receiving arguments. When both are given, the episode wins
 * over the playlist ID.
 */
package com.selrario.menassah.Dialogs;

import Font.Farsi;
import Font.MPCStyles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.widget.WebDialog;
import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.Home;
import com.selrario.menassah.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import raldebex.DataTypes.Episode;

import org.json.JSONException;
import org.json.JSONObject;

import twitterAuth.OAuthAccessTokenActivity;
import twitterAuth.TwitterUtils;
import twitterAuth.store.SharedPreferencesCredentialStore;

public class ShareIntentCaller {
	static String TAG = "ShareIntentCaller";
	static String mTwitterStatus = null;
	/**
	 * Forwards each Facebook session state change to onSessionState, so the feed dialog appears
	 * once openForPublish finishes.
	 */
	private static Session.StatusCallback mCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionState(session, state, exception);
		}
	};

	/**
	 * Written by showShareDialog and facebookSessionFeedDialog and read later by onSessionState
	 * and its listener, so a newer share call replaces what a pending session callback will post.
	 */
	private static Context mContext = null;
	private static Episode mEpisode = null;
	private static String mPlayListID = null;

	/**
	 * Has an empty body; calling it has no effect.
	 */
	public static void printFaceBookSdkVersion(Context mComingContext, Episode mComingEpisode) {
	}

	/**
	 * Uses the older Facebook object's "stream.publish" dialog, with the episode title, show name,
	 * description and an ID-based link; the listener is null, so the outcome is not reported back.
	 */
	public static void facebookFeedDialog(Context mComingContext, Episode mComingAudioBase) {
		Bundle params = new Bundle();
		params.putString("name", mComingAudioBase.Title);
		params.putString("caption", mComingAudioBase.show.Name);
		params.putString("description", mComingAudioBase.Description);
		params.putString("link", "http://www.sample.example/a/" + mComingAudioBase.ID + "/-/-?ref=facebook");
		String applicationId = mComingContext.getString(R.string.app_id);
		Facebook mFaceBook = new Facebook(applicationId);
		mFaceBook.dialog(mComingContext, "stream.publish", params, null);
	}

	/**
	 * Builds prefilled tweet text and shows a custom dialog with a live character count; OK posts
	 * through TwitterUtils.sendTweet. The context is cast to Activity and HeaderedActivity, so it
	 * must be both.
	 */
	public static void performApiCall(final SharedPreferences mTwitterPrefrences, final Episode mComingEpisode, final Context mComingcontext,
			final String mComingPlayListId) {
		try {

			// If both episode and playlist ID are null, the text stays empty and the dialog opens
			// blank.
			String mShareText = "";
			if (mComingEpisode != null) {
				mShareText = mShareText + " " + mComingcontext.getString(R.string.sharetext) + mComingEpisode.getShow().getName();
				mShareText = mShareText + " " + mComingcontext.getString(R.string.sharetextextra) + " " + mComingEpisode.Title + " ";
				mShareText = mShareText + " http://sample.example/a/" + String.valueOf(mComingEpisode.ID) + "/-/-/?ref=twitter ";
				mShareText = mShareText + " @sample_example";
			} else if (mComingPlayListId != null) {
				mShareText = mShareText + mComingcontext.getString(R.string.shareplaylistext);
				mShareText = mShareText + "http://sample.example/playlist/" + String.valueOf(mComingPlayListId) + "/-";

			}
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(mComingcontext);
			final View mView = LayoutInflater.from(mComingcontext).inflate(R.layout.twitterdialog_layout, null);

			TextView mName = (TextView) mView.findViewById(R.id.lbl_twitterdialog_label);
			TwitterUtils.gettwitterName(mTwitterPrefrences, mName);
			mName.setTextSize(MPCStyles.getmPixeles((Activity) mComingcontext, 20));

			final TextView mCounter = (TextView) mView.findViewById(R.id.lbl_twitterdialog_counter);
			final TextWatcher mTextEditorWatcher = new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mCounter.setText(String.valueOf(s.length()));
				}

				public void afterTextChanged(Editable s) {
				}
			};

			final EditText mEdit = (EditText) mView.findViewById(R.id.ed_twitterdialog_textenter);
			// The watcher is attached before setText, so the counter already shows the prefilled
			// length when the dialog opens.
			mEdit.addTextChangedListener(mTextEditorWatcher);
			// The filter is set before setText, so prefilled text longer than 140 characters is
			// cut to 140 and the counter reads 140.
			InputFilter mFilter = new InputFilter.LengthFilter(140);
			mEdit.setFilters(new InputFilter[] { mFilter });
			mEdit.setText(mShareText);
			RelativeLayout mTitle = (RelativeLayout) LayoutInflater.from(mComingcontext).inflate(R.layout.title_dialog_text, null);
			TextView mlabel = (TextView) mTitle.findViewById(R.id.titletextlabel);
			mlabel.setText(mComingcontext.getString(R.string.tweet));
			Farsi.convertViewtoArabic(mTitle);
			mBuilder.setCustomTitle(mTitle);
			Farsi.convertViewtoArabic(mView);
			mBuilder.setView(mView);
			final AlertDialog mdiialog = mBuilder.create();

			Button mButton = (Button) mView.findViewById(R.id.bt_twitterdialog_ok);
			mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						mTwitterStatus = TwitterUtils.sendTweet(mTwitterPrefrences, mEdit.getText().toString());
						// An empty result from sendTweet counts as not sent; any other value
						// counts as success and stays in the static mTwitterStatus.
						if ("".equals(mTwitterStatus)) {
							Farsi.showMessageDialog(mComingcontext, mComingcontext.getString(R.string.tweetnotsent));
						} else {
							Farsi.showMessageDialog(mComingcontext, mComingcontext.getString(R.string.Tweetedsuccessfully));
						}

					} catch (Exception e) {
						e.printStackTrace();
						Farsi.showMessageDialog(mComingcontext, mComingcontext.getString(R.string.tweetnotsentduetoerror));
					}
					// Runs after success, failure or exception, and is followed by clearing the
					// activity's pending Twitter share.
					mdiialog.cancel();
					((HeaderedActivity) mComingcontext).setmTwitterStarted(false, null, null);
				}
			});
			Button mCancelButton = (Button) mView.findViewById(R.id.bt_twitterdialog_cancel);
			mCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mdiialog.cancel();
					((HeaderedActivity) mComingcontext).setmTwitterStarted(false, null, null);
				}
			});
			mdiialog.show();
		} catch (Exception ex) {
			// Catches failures while building the dialog itself, such as a context that is not an
			// Activity, and shows the error message instead.
			ex.printStackTrace();
			Farsi.showMessageDialog(mComingcontext, mComingcontext.getString(R.string.tweetnotsentduetoerror));
		}

	}

	/**
	 * Only showShareDialog sets this, and only to true. Nothing here sets it back, so after one
	 * successful match it stays true and twitter holds that match.
	 */
	static boolean twitterAdded = false;
	private static ResolveInfo twitter = null;

	protected static void twitterFeedDialog(Context mComingContext, Episode mComingEpisode, String mComingPlayListID) {
		/*
		 * Start the Twitter app's share activity straight away
		 */
		if (twitterAdded) {
			// Sends the share straight to the Twitter activity that showShareDialog stored in
			// twitter, with the text as EXTRA_TEXT.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setClassName(twitter.activityInfo.packageName, twitter.activityInfo.name);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "sample");
			String mShareText = "";
			if (mComingEpisode != null) {
				mShareText = mShareText + " " + mComingContext.getString(R.string.sharetext) + mComingEpisode.getShow().getName();
				mShareText = mShareText + " " + mComingContext.getString(R.string.sharetextextra) + mComingEpisode.Title + " ";
				mShareText = mShareText + " http://sample.example/a/" + String.valueOf(mComingEpisode.ID) + "/-/-/?ref=twitter ";
			} else if (mComingPlayListID != null) {
				mShareText = mShareText + mComingContext.getString(R.string.shareplaylistext);
				mShareText = mShareText + "http://sample.example/playlist/" + String.valueOf(mComingPlayListID) + "/-";
			}
			// The handle is appended in every case here, even when the text is otherwise empty.
			mShareText = mShareText + " @sample_example";
			intent.putExtra(Intent.EXTRA_TEXT, mShareText);
			((Activity) mComingContext).startActivity(intent);
		} else {
			Log.i(TAG, "should start Twitter share");

			// Reads stored OAuth tokens; read() must return at least two entries.
			SharedPreferences mTwitterPrefrences = PreferenceManager.getDefaultSharedPreferences(mComingContext);
			String[] tokens = new SharedPreferencesCredentialStore(mTwitterPrefrences).read();
			// With no tokens, the episode or playlist is parked on the HeaderedActivity so the
			// share can resume after OAuthAccessTokenActivity; otherwise the in-app tweet dialog
			// opens at once.
			if (tokens[0].equalsIgnoreCase("") && tokens[1].equalsIgnoreCase("")) {
				((HeaderedActivity) mComingContext).setmTwitterStarted(true, mComingEpisode, mComingPlayListID);
				mComingContext.startActivity(new Intent().setClass(mComingContext, OAuthAccessTokenActivity.class));
			} else {
				Log.i(TAG, "share");
				performApiCall(mTwitterPrefrences, mComingEpisode, mComingContext, mComingPlayListID);
			}
		}
	}

	/**
	 * Runs for each session state change and also directly when the session is already open. If
	 * the session is open, it builds feed parameters and shows a WebDialog: an episode is used
	 * first, then a playlist, and with neither only the actions entry is sent.
	 */
	private static void onSessionState(Session session, SessionState state, Exception exception) {
		Log.i("SessionState", session.getState().name());
		if (session.isOpened()) {
			Bundle mparams = new Bundle();
			if (mEpisode != null) {
				mparams.putString("name", mEpisode.Title + " - " + mEpisode.getShow().Name);
				mparams.putString("description", "sample.example");
				mparams.putString("link", "http://sample.example/a/" + mEpisode.ID + "/-/-?ref=facebook");
			} else if (mPlayListID != null) {
				mparams.putString("name", "this is a shared playlist");
				mparams.putString("description", "sample.example");
				mparams.putString("link", "http://sample.example/playlist/" + mPlayListID + "/-/-?ref=facebook");
			}
			JSONObject mAction = new JSONObject();
			// A JSONException here only drops the name or link from the actions object; the dialog
			// is still shown.
			try {
				mAction.put("name", "sample android app");
				mAction.put("link", "http://play.google.com/store/apps/details?id=com.selrario.menassah");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mparams.putString("actions", mAction.toString());
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder((Activity) mContext, session, mparams)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					// When an error is reported, no message is shown; a missing post_id without an
					// error means the user closed the dialog without posting.
					if (error == null) {
						// A post id means the story was posted
						final String postId = values.getString("post_id");
						if (postId != null) {
							Farsi.showMessageDialog(mContext, mContext.getString(R.string.Postedsuccessfully));
						} else {
							Farsi.showMessageDialog(mContext, mContext.getString(R.string.tweetnotsent));
						}
					}
					// After every completion, the active session is replaced with a new, unopened
					// one, so the next Facebook share goes through openForPublish again.
					Session.setActiveSession(new Session.Builder(mContext).setApplicationId(mContext.getResources().getString(R.string.app_id)).build());
				}
			}).build();
			feedDialog.show();
		} else {
			Log.i("SessionState", "should act to different session is not opened and state =" + session.getState().name());
			// Of the states that are not open, only OPENING is registered as the active session;
			// the rest are only logged.
			if (session.getState().equals(SessionState.OPENING)) {
				Session.setActiveSession(session);
			}
		}
	}

	/**
	 * Stores the inputs in the static fields and makes sure an active session exists before
	 * deciding. If the session is OPENED, the dialog is shown at once; if it is closed, it is
	 * discarded and this method runs again on a freshly built session; otherwise a publish login
	 * starts.
	 */
	private static void facebookSessionFeedDialog(Context mComingContext, Episode mComingEpisode, String mComingPlaylistID) {
		mContext = mComingContext;
		mEpisode = mComingEpisode;
		mPlayListID = mComingPlaylistID;
		Session mSession = Session.getActiveSession();
		if (mSession == null) {
			mSession = new Session.Builder(mComingContext).setApplicationId(mContext.getResources().getString(R.string.app_id)).build();
			Session.setActiveSession(mSession);
		}
		Log.i("SessionState", mSession.getState().name() + "  " + mSession.getApplicationId());
		if (!mSession.getState().equals(SessionState.OPENED)) {
			if (mSession.isClosed()) {
				Session.setActiveSession(null);
				facebookSessionFeedDialog(mContext, mEpisode, mComingPlaylistID);
			} else {
				// Asks for email and publish_actions; the result reaches onSessionState through
				// mCallback.
				mSession.openForPublish(new Session.OpenRequest((Activity) mContext).setCallback(mCallback).setPermissions(Arrays.asList("email", "publish_actions")));
			}
		} else {
			onSessionState(mSession, null, null);
		}
	}

	private static void setTwitterAdded(boolean twitterAdded) {
		ShareIntentCaller.twitterAdded = twitterAdded;
	}

	private static List<String> mNames = null;
	private static List<Drawable> mDrwable = null;

	/**
	 * Lists every ACTION_SEND text/plain handler and adds an entry for each one whose package
	 * contains "facebook.katana" or "twitter.android". If one of the two is not found, its entry
	 * is appended afterwards. For example, with only the Twitter app found, the lists become
	 * [Twitter, Facebook]. mNames and mDrwable stay index-aligned, so a row position maps straight
	 * to its name.
	 */
	public static void showShareDialog(final Context mComingContext, final Episode mComingEpisode, final String mComingPlayListID) {
		final Intent mIntent = new Intent(Intent.ACTION_SEND);
		mIntent.setType("text/plain");
		mContext = mComingContext;
		List<ResolveInfo> mIntents = mComingContext.getPackageManager().queryIntentActivities(mIntent, 0);
		mNames = new ArrayList<String>();
		mDrwable = new ArrayList<Drawable>();
		boolean faceAdded = false;
		for (ResolveInfo resolveInfo : mIntents) {
			if (resolveInfo.activityInfo.packageName.contains("facebook.katana")) {
				mNames.add("Facebook");
				mDrwable.add(mComingContext.getResources().getDrawable(R.drawable.ic_fbshare));
				faceAdded = true;
			} else if (resolveInfo.activityInfo.packageName.contains("twitter.android")) {
				mNames.add("Twitter");
				mDrwable.add(mComingContext.getResources().getDrawable(R.drawable.ic_twittershare));
				setTwitterAdded(true);
				// If several Twitter activities match, each adds a row and twitter keeps the last
				// one.
				twitter = resolveInfo;
			}
		}
		if (!twitterAdded) {
			mNames.add("Twitter");
			mDrwable.add(mComingContext.getResources().getDrawable(R.drawable.ic_twittershare));
		}
		if (!faceAdded) {
			mNames.add("Facebook");
			mDrwable.add(mComingContext.getResources().getDrawable(R.drawable.ic_fbshare));
		}
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mComingContext);
		RelativeLayout mTitle = (RelativeLayout) LayoutInflater.from(mComingContext).inflate(R.layout.title_dialog_text, null);
		TextView mView = (TextView) mTitle.findViewById(R.id.titletextlabel);
		mView.setText(mComingContext.getString(R.string.sharedialog));
		Farsi.convertViewtoArabic(mTitle);
		mBuilder.setCustomTitle(mTitle);

		// The click handler reads the static mNames, so a new showShareDialog call before the
		// click replaces the list it looks up.
		ShareIntentListAdapter mAdapter = new ShareIntentListAdapter((Activity) mComingContext, R.layout.slidemenu_listitem2, mNames.toArray(), mDrwable.toArray());
		mBuilder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any row not named Facebook, case-insensitively, goes to the Twitter path.
				if (mNames.get(which).equalsIgnoreCase("facebook")) {
					Log.i(TAG, "should start facebook");
					facebookSessionFeedDialog(mComingContext, mComingEpisode, mComingPlayListID);
				} else {
					Log.i(TAG, "should start twitter");
					twitterFeedDialog(mComingContext, mComingEpisode, mComingPlayListID);
				}
			}
		});
		AlertDialog mdialog = mBuilder.create();
		mdialog.show();
	}

	public static void shareEpisode(Episode mComingEpisode) {
		// Home.sharedActivity must be a HeaderedActivity, because the share paths later cast the
		// context to Activity and HeaderedActivity.
		showShareDialog(Home.sharedActivity, mComingEpisode, null);
	}

}
