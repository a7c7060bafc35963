package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's web dialog, written from this app's callers. Nothing is shown
 * and nothing is posted: show() completes at once with a made-up "post_id".
 */
public class WebDialog {

	private final OnCompleteListener mListener;

	private WebDialog(OnCompleteListener listener) {
		mListener = listener;
	}

	public void show() {
		if (mListener != null) {
			Bundle values = new Bundle();
			values.putString("post_id", UUID.randomUUID().toString().replace("-", ""));
			mListener.onComplete(values, null);
		}
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/**
	 * Builds the feed (share) dialog. The context, session and feed parameters are taken but not
	 * used, since nothing is posted.
	 */
	public static class FeedDialogBuilder {

		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mListener);
		}
	}
}
