package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's legacy Facebook class, written from this app's callers. A
 * dialog shows nothing and posts nothing: it completes at once with a made-up "post_id".
 */
public class Facebook {

	public Facebook(String appId) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (listener != null) {
			Bundle values = new Bundle();
			values.putString("post_id", UUID.randomUUID().toString().replace("-", ""));
			listener.onComplete(values);
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);
	}
}
