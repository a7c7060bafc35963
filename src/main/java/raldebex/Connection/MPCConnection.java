package raldebex.Connection;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import raldebex.Enums.MPCConnectionType;

/**
 * One request to the API: its URL, POST values and optional recorded file, and the listener told
 * when it ends. Subclasses send the request and call fireFinishedEvent or fireFailedEvent.
 */
public abstract class MPCConnection {

	/** Which request this is; set by the caller and read back in the listener. */
	public MPCConnectionType type;
	/** Any value the caller wants back in the listener. */
	public Object tag;
	/** The whole response body, set when the request succeeded. */
	public String responseString;
	/** The cause of a failed request; stays null when the request succeeded. */
	public Exception _exception;

	/** POST values in the order added; null until the first addPostValue. */
	protected List<NameValuePair> _params;
	/** The recorded file to upload; set by addPostFile. */
	protected File mRecordedEpisodeFile;
	protected ProgressBar mProgressView;
	protected TextView mTextProgress;

	private URI _url;
	private onConnectionListener _listener;

	public void setURL(URI url) {
		_url = url;
	}

	public URI getURL() {
		return _url;
	}

	public void setConnectionListener(onConnectionListener listener) {
		_listener = listener;
	}

	/**
	 * Appends a value to the POST body; the same key may be added more than once.
	 */
	public void addPostValue(NameValuePair value) {
		if (_params == null)
			_params = new ArrayList<NameValuePair>();
		_params.add(value);
	}

	/**
	 * Sets the file sent with the POST values.
	 */
	public void addPostFile(String filePath) {
		mRecordedEpisodeFile = new File(filePath);
	}

	/**
	 * The bar that shows the upload progress of the file; may be null.
	 */
	public void setmProgressView(ProgressBar progressView) {
		mProgressView = progressView;
	}

	/**
	 * The text that shows the upload progress of the file in percent.
	 */
	public void setmTextProgress(TextView textProgress) {
		mTextProgress = textProgress;
	}

	public abstract void GETRequest();

	public abstract void POSTRequest();

	/**
	 * After a cancel the listener is no longer told anything.
	 */
	public void cancel() {
		_listener = null;
	}

	protected void fireFinishedEvent() {
		if (_listener != null)
			_listener.connectionSucceeded(this);
	}

	protected void fireFailedEvent() {
		if (_listener != null)
			_listener.connectionFailed(this);
	}
}
