package com.selrario.menassah;

import Font.Farsi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Loads a URL in a WebView and hides the loading view when the page finishes.
 */
public class WebViewFragment extends MPCFragment {

	private boolean mIsWebViewAvailable;// Keep track of WebView's existence.
	private WebView webViewfragment;// The WebView from the inflated layout.
	private String mUrl = null;// Url to load in the WebView when it's prepared.

	/**
	 * The url must be non-null, because onCreateView calls contains on it.
	 */
	public WebViewFragment(String url) {
		super();
		mUrl = url;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){		
		View mView = inflater.inflate(R.layout.webview_fragment, null);
		webViewfragment = (WebView) mView.findViewById(R.id.wv_webview_fragment);
		mIsWebViewAvailable = true;
		setTitle("");
		webViewfragment.requestFocus(View.FOCUS_DOWN);
		// Down and up events give the WebView focus so fields in the page can receive input.
		// Returning false lets the WebView still handle the touch.
		webViewfragment.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
		                if (!v.hasFocus()) {
		                    v.requestFocus();
		                }
		                break;
		        }
		        return false;
		    }
		});
		
		_loadingView = mView.findViewById(R.id.loadingView_webviewfragment);
		Farsi.convertViewtoArabic(_loadingView);
		webViewfragment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	_showingLoading  = true;
            	previewLoading(false);                
            }
        });
		webViewfragment.loadUrl(!mUrl.contains("http") ? ("http://"+mUrl) : mUrl);
		
		WebSettings settings = webViewfragment.getSettings();
        settings.setJavaScriptEnabled(true);

		setShowingPlayer(true);
		return mView;
    }

    /**
     * Load the URL into the WebView.
     * @param url String of the URL to load.
     */
    public void loadUrl(String url) {
        // mUrl is updated only when the load happens; otherwise it keeps its old value and a
        // warning is logged.
        if(mIsWebViewAvailable) getWebView().loadUrl(mUrl=url);
        else Log.w("ImprovedWebViewFragment", "WebView cannot be found. Check the view and fragment have been loaded.");
    }
    
    /**
     * Called when the view of the fragment is destroyed.
     * The WebView is no longer available after this time.
     */
    @Override
    public void onDestroyView() {
    	// The flag is cleared before super, so getWebView returns null from this point on.
    	mIsWebViewAvailable = false; 
        super.onDestroyView();
    }

    /**
     * Get the WebView.
     * @return The WebView, or null if not yet created or has been destroyed.
     */
    public WebView getWebView() {
        return mIsWebViewAvailable ? webViewfragment : null;
    }

    private class mWebView extends WebView{
		private String suspendUrl = null;

		public mWebView(Context context){super(context);}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onPause() {
			// If WebView has onPause it is called through reflection, with errors ignored. If it
			// does not, the current URL is saved and a blank asset page is loaded.
			Method pause = null;
			try {
				pause = WebView.class.getMethod("onPause");
			} catch (SecurityException e) {				
			} catch (NoSuchMethodException e) {				
			}
	
			if (pause != null) {
				try {
					pause.invoke(this);
				} catch (InvocationTargetException e) {					
				} catch (IllegalAccessException e) {					
				}
			} else {
				// Without a pause method, fall back to loading a blank page.
				suspendUrl = this.getUrl();
				
				this.loadUrl("file:///android_asset/nothing.html");
			}
		}
	
		@SuppressWarnings("deprecation")
		@Override
		public void onResume() {
			Method resume = null;
			try {
				resume = WebView.class.getMethod("onResume");
			} catch (SecurityException e) {				
			} catch (NoSuchMethodException e) {				
			}
			// If a resume method is found it is invoked; otherwise the current URL is loaded
			// again.
			if (resume != null) {
				try {
					resume.invoke(this);
				} catch (InvocationTargetException e) {					
				} catch (IllegalAccessException e) {					
				}
	
			} else if (this != null) {
				if (suspendUrl == null) {
					this.loadUrl(this.getUrl());
				} else {
					this.loadUrl(this.getUrl());
				}
			}
		}
	}
}
