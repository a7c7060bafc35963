/*
 * Sends a recorded episode or an episode comment to the API as a POST request. A caller fills in
 * the fields through the setters, setParamters and the progress-view setters, then calls
 * sendRecorded or sendEpisodeComment. Each send creates a new connection, attaches the listener
 * and progress views, adds the form values and any file, and starts the request. The URL is the
 * API URL plus an action path plus the user value, or "/0" when there is no UserManager.
 */
package raldebex.Managers.Classes;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.Connection.onConnectionListener;
import raldebex.Enums.MPCConnectionType;

import org.apache.http.message.BasicNameValuePair;

public class RecordedEposideManager extends MPCManagerBase {
	private String mFilePath;
    private String mTitle;
    private String mDescription;
    private String mTag;
    private String mEpisodeID;
    private String mComment;
    /**
     * Holds the connection from the latest send. Each send replaces it, and getCon returns it.
     */
    MPCConnection con;
    
   
	private ProgressBar mProgressBar;
	private TextView mTextProgress;

 
 
public void setmFilePath(String mFilePath) {
	this.mFilePath = mFilePath;
}

public String getmEpisodeID() {
	return mEpisodeID;
}

public void setmEpisodeID(String mEpisodeID) {
	this.mEpisodeID = mEpisodeID;
}

public String getmComment() {
	return mComment;
}

public void setmComment(String mComment) {
	this.mComment = mComment;
}


	public ProgressBar getmProgressBar() {
	return mProgressBar;
}

public void setmProgressBar(ProgressBar mProgressBar) {
	this.mProgressBar = mProgressBar;
}

 

	public MPCConnection getCon() {
		return con;
	}

	public RecordedEposideManager(MPCConnectionsManager mgr) {
		super(mgr);
	}

	/**
	 * The values are only read when sendRecorded runs, so this must be called before it.
	 */
	public void setParamters  (String mcomingTitle,String mComingDescription,String mComingTag, String mComingFilePath ){
		mTitle=mcomingTitle;
		mDescription=mComingDescription;
		mTag=mComingTag;
		mFilePath=mComingFilePath;
	}
	
	public void sendRecorded  (onConnectionListener mComingListener){
	con = _connectionsManager.createConnection(true);
	String path=postEpisodeURL();
	
	// When the API URL is not assigned yet, no request is sent, but con still holds the new,
	// unused connection.
	if (path != null)
	{
		try {
			con.setURL(new URI(path));
			
		}
		catch (URISyntaxException e) {
			e.printStackTrace();
		}
		con.type = MPCConnectionType.PostEpisode;
		con.setConnectionListener(mComingListener);
		// The views are read at send time, so set them before sending.
		con.setmProgressView(mProgressBar);
		con.setmTextProgress(mTextProgress);
		
		
		con.addPostValue(new BasicNameValuePair("title", mTitle));
		con.addPostValue(new BasicNameValuePair("description", mDescription));
		con.addPostValue(new BasicNameValuePair("keywords", mTag));

		con.addPostFile(mFilePath);
	
 
		
		con.POSTRequest();
		
	}
	}
	
	/**
	 * Get the Post Episode URL.
	 * @return The Post Episode URL, or null if the API URL is not assigned yet.
	 */
	private String postEpisodeURL()
	{
		String apiURL = apiURL();
		// For example, with user value 5 this gives the API URL plus "/postepisode/5".
		return apiURL == null ? null : ( new StringBuilder() )
			.append(apiURL())
			.append("/postepisode")
			.append(UserManager.defaultManager == null ?
			"/0" :
			"/" + UserManager.defaultManager.getValue())
			.toString();
	}
	
	public void sendEpisodeComment(onConnectionListener mComingListener){
		con = _connectionsManager.createConnection(true);
		String path=addCommentURL();
		if (path != null)
		{
			try {
				con.setURL(new URI(path));
			}
			catch (URISyntaxException e) {
				e.printStackTrace();
			}
			con.setConnectionListener(mComingListener);
			con.setmProgressView(mProgressBar);
			con.setmTextProgress(mTextProgress);
			con.addPostValue(new BasicNameValuePair("episodeid", getmEpisodeID()));
 			
			// If both a comment and a file are set, both are sent and the type ends as
			// AddvoiceComment, because the file check runs second.
			if (mComment != null){
				con.addPostValue(new BasicNameValuePair("comment", getmComment()));
				con.type = MPCConnectionType.AddtextComment;
				}
			// mFilePath is shared with sendRecorded, so a path left over from setParamters is
			// attached here as a voice comment.
			if (mFilePath != null){
				con.addPostFile(mFilePath);
				con.type=MPCConnectionType.AddvoiceComment;
			}
		 
			con.POSTRequest();
			
		}
	}
		private String addCommentURL()
		{
			String apiURL = apiURL();
			return apiURL == null ? null : ( new StringBuilder() )
				.append(apiURL())
				.append("/postcomment")
				.append(UserManager.defaultManager == null ?
				"/0" :
				"/" + UserManager.defaultManager.getValue())
				.toString();
		}
		

		
		/**
		 * This view is passed to each connection created afterwards.
		 */
		public void setmProgressText(TextView textView) {
			mTextProgress = textView;
			
			
		}

}
