/*
 * Runs a connection's HTTP requests off the UI thread through AsyncTask subclasses and reports the
 * outcome as finished or failed events on the UI thread. The GET and POST tasks both read the
 * whole response body into responseString, or store the exception in _exception and return false.
 * The POST task sends either a URL-encoded form or a multipart body with a file, and for the
 * multipart case it reports upload percentages to a progress bar and label. Only one task per
 * connection is kept in _Task, and starting a new request cancels the previous one.
 */
package com.selrario.menassah.sdkExtensions;

import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import raldebex.Connection.MPCConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class Connection extends MPCConnection {

	private class ConnectionTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * This runs on the UI thread. A cancelled task gets onCancelled instead, so it fires
		 * neither event.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				fireFinishedEvent();
			} else {
				fireFailedEvent();
			}
		}
	}
	
	public class GETTask extends ConnectionTask {
		protected Boolean doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                // The URL comes from getURL() each time the request runs, not when the task is
                // created.
                request.setURI(getURL());

                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String l = "";
                String nl = System.getProperty("line.separator");
                while ((l = in.readLine()) !=null){
                    // Every line, the last one included, gets the platform line separator, so a
                    // non-empty body always ends with one.
                    sb.append(l + nl);
                }
                in.close();

                responseString = sb.toString();
            } catch(Exception e) {
            	// The exception is kept for later reading, and false sends control to
            	// fireFailedEvent.
            	_exception = e;
            	return false;
            }
			return true;
		}
	}

	public class POSTTask extends ConnectionTask {
		long totalSize;

	    @Override
	    protected void onPreExecute() {
	        if (mRecordedEpisodeFile != null && mProgressView != null && mProgressView.getVisibility() == View.GONE) {
	        	mProgressView.setVisibility(View.VISIBLE);
	        	mTextProgress.setVisibility(View.VISIBLE);
	        }
			if (mProgressView != null && (mProgressView.getVisibility() == View.GONE || mProgressView.getVisibility() == View.INVISIBLE)) {
				mProgressView.setVisibility(View.VISIBLE);
				if (mTextProgress != null) {
					mTextProgress.setVisibility(View.VISIBLE);
				}
			}
	    }

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(getURL());
	            // With no params, the POST is sent with no body at all.
	            if (_params != null) {
	              	if (mRecordedEpisodeFile != null) {                        
	                    CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// totalSize is set below before the request runs. For example,
								// 250,000 of 1,000,000 bytes gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
	    				for (NameValuePair mparam : _params) {	    					 
	    					multipartContent.addPart(mparam.getName(), new StringBody(mparam.getValue(), Charset.forName("UTF-8")));
	    				}
                        multipartContent.addPart("file", new FileBody(mRecordedEpisodeFile));
                        // The content length is read only after all parts are added, so the
                        // percentage is measured against the whole multipart body.
                        totalSize = multipartContent.getContentLength();     
		                httppost.setEntity(multipartContent);
	              	} else {
			            // Without a file, the params go as a UTF-8 URL-encoded form.
			            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(_params, "UTF-8");		            
			            httppost.setEntity(entity);
			        }
		        }
			    HttpResponse response = httpclient.execute(httppost);
			    BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			    StringBuffer sb = new StringBuffer("");
			    String l = "";
			    String nl = System.getProperty("line.separator");
			    while ((l = in.readLine()) !=null){
			            sb.append(l + nl);
			    }
			    in.close();
			
			    responseString = sb.toString();
    } catch(Exception e) {
        _exception = e;
        return false;
}
			return true;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        // Progress is shown only for file uploads with a progress view.
	        if (mRecordedEpisodeFile != null && mProgressView != null) {
	        	mProgressView.setProgress(progress[0]);
	        	// publishProgress posts values from the background thread, and this method shows
	        	// them on the UI thread.
	        	mTextProgress.setText(progress[0] + " % ");
	        }
	    }	    	    
    }
	
	/**
	 * This holds the most recent task, so a new request or cancel() can stop it.
	 */
	protected ConnectionTask _Task;
	
	@Override
	public void GETRequest() {
		if (_Task != null) {
			// cancel(true) may interrupt the worker thread, and the old task then fires no
			// finished or failed event.
			_Task.cancel(true);
		}
		_Task  = new GETTask();
		_Task.execute();
	}
	
	@Override
	public void POSTRequest() {
		if (_Task != null) {
			_Task.cancel(true);
		}
		_Task  = new POSTTask();
		_Task.execute();
	}
	
	@Override
	public void cancel() {
		super.cancel();
		if (_Task != null)
			_Task.cancel(true);
	}
	
}
