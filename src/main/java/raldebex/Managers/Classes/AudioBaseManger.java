/*
 * Base for managers that act on one audio item: like, unlike, delete, and reporting playback
 * started, paused, updated or completed. Each action builds a URL from apiURL(), a keyword from
 * the subclass, the audio ID and the default user value. It then opens a connection that has this
 * manager as its listener and a type tag. connectionSucceeded and connectionFailed branch on that
 * tag to clear loading flags and notify the like or delete listener. A track report that fails is
 * saved in SettingsDB. After a later successful response, one saved report is resent through a
 * fresh EpisodeManager and then deleted from the store.
 */
package raldebex.Managers.Classes;

import DB.SettingsDB;

import JSON.JSONBase;

import android.util.Log;

import com.selrario.menassah.Home;

import java.net.URI;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.AudioBase;
import raldebex.DataTypes.Comment;
import raldebex.DataTypes.Episode;
import raldebex.DataTypes.PlayingReport;
import raldebex.Enums.MPCConnectionType;
import raldebex.Managers.Interfaces.IDelete;
import raldebex.Managers.Interfaces.IDeleteListener;
import raldebex.Managers.Interfaces.ILike;
import raldebex.Managers.Interfaces.ILikeListener;
import raldebex.Managers.Interfaces.ITrackEvent;

import org.apache.http.message.BasicNameValuePair;

public abstract class AudioBaseManger extends MPCManagerBase implements ILike,IDelete,ITrackEvent{

	
	/**
	 * Subclasses supply the path segment that follows the API URL for each action.
	 */
	public abstract String getLikeKeyword();
	public abstract String getUnLikeKeyword();
	public abstract String getDeleteKeyword();
	
	public abstract String getTrackStartedKeyword();
	public abstract String getTrackPausedKeyword();
	public abstract String getTrackCompletedKeyword();
	public abstract String getTrackUpdateKeyword();
	
	/**
	 * The item whose ID goes into every action URL and into the delete form. Set it before calling
	 * any action, because building a URL reads _audio.ID.
	 */
	protected AudioBase _audio;
	
	public void setAudio(AudioBase audio)
	{
		if(_audio!=audio)
	    {
			_audio=audio;
		}
	}
	public AudioBase getAudio()
	{
		return _audio;
	}
	
								
	protected boolean _likeIsLoading;
	
	
	@Override
	public boolean getLikeIsLoading() {
		return _likeIsLoading;
	}

	@Override
	public void setLikeIsLoading(boolean value) {
		// The listener is notified only on a real change, so setting true twice fires
		// likeIsLoadingChanged once.
		if(_likeIsLoading!=value)
		{
			_likeIsLoading=value;
			if(_likeListener!=null)
				_likeListener.likeIsLoadingChanged(value);
		}
	}


	protected ILikeListener _likeListener;
	
	@Override
	public void setLikeListener(ILikeListener listener) {
		if(_likeListener!=listener)
		{
			_likeListener=listener;
		}
	}
	
	protected boolean _deleteIsLoading;
	
	@Override
	public boolean getDeleteIsLoading() {
		return _deleteIsLoading;
	}

	@Override
	public void setDeleteIsLoading(boolean value) {
		if(_deleteIsLoading!=value)
		{
			_deleteIsLoading=value;
			if(_deleteListener!=null)
				_deleteListener.deleteIsLoadingChanged(value);
		}
	}
    
    protected IDeleteListener _deleteListener;

	@Override
	public void setDeleteListener(IDeleteListener listener) {
		if(_deleteListener!=listener)
		{
			_deleteListener=listener;
		}		
    }
	
	
	public AudioBaseManger(MPCConnectionsManager mgr) {
		super(mgr);
	
	}


	
	
	/**
	 * The loading flag is raised only after GETRequest returns. Any exception before that is
	 * swallowed, so the flag stays false and no listener hears of the failure.
	 */
	public void like()
	{
		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			
			String path=getLikeURL(true);
			con.setURL(new URI(path));
			
			con.setConnectionListener(this);
			
			con.type=MPCConnectionType.like;
			con.GETRequest();
			setLikeIsLoading(true);
		}
		catch (Exception e)
		{
			
		}
	}
	public void unlike()
	{
		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			
			String path=getLikeURL(false);
			con.setURL(new URI(path));
			con.setConnectionListener(this);
			con.type=MPCConnectionType.unlike;
			con.GETRequest();
			
			
			setLikeIsLoading(true);
		}
		catch (Exception e)
		{
			
		}
	}
	public void delete()
	{
		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			
			String path=getDeleteURL();
			con.setURL(new URI(path));
			con.setConnectionListener(this);
			con.type=MPCConnectionType.delete;
			// The delete URL carries no audio ID, so the ID travels in the POST body under the key
			// "id".
			con.addPostValue(new BasicNameValuePair("id", Integer.toString(_audio.ID)));
			con.POSTRequest();
			
			
			setDeleteIsLoading(true);
		}
		catch (Exception e)
		{
			
		}
	}
	
	@Override
	public void trackStarted() {
		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			String path=getEpisodeStartedURL();
			con.setURL(new URI(path));
			con.setConnectionListener(this);
			con.type=MPCConnectionType.TRACKSTARTED;
			// The tag holds the seconds that connectionFailed saves with the report. Started
			// reports use 0 and completed reports use -1, so every track request carries an
			// Integer tag.
			con.tag=0;
			con.GETRequest();
		}
		catch (Exception e)
		{
			
		}
		
	}

	@Override
	public void trackPaused(int timeInSeconds) {
		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			String path=getEpisodePausedURL(timeInSeconds);
			con.setURL(new URI(path));
			con.setConnectionListener(this);
			con.type=MPCConnectionType.TRACKPAUSED;
			con.tag=timeInSeconds;
			con.GETRequest();
		}
		catch (Exception e)
		{
			
		}
		
	}

	@Override
	public void trackUpdate(int timeInSeconds) {
		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			String path=getEpisodeUpdateURL(timeInSeconds);
			con.setURL(new URI(path));
			con.setConnectionListener(this);
			con.type=MPCConnectionType.TRACKUPDATE;
			con.tag=timeInSeconds;
			con.GETRequest();
		}
		catch (Exception e)
		{
			
		}
		
	}

	@Override
	public void trackCompleted() {
		Log.i(this.getClass().getSimpleName(),"trackCompleted");
		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			String path=getEpisodeCompletedURL();
			Log.i("AudioBase","episode id completed " +Integer.toString(_audio.ID));
			con.setURL(new URI(path));
			con.setConnectionListener(this);
			con.type=MPCConnectionType.TRACKCOMPLETED;
			con.tag=-1;
			con.GETRequest();
		}
		catch (Exception e)
		{
			
		}
		
	}

	/**
	 * For example, with apiURL() "A", keyword "likecomment", ID 7 and user value V, this yields
	 * "A/likecomment/7/V". If there is no default UserManager, the last segment is "/0".
	 */
	public String getLikeURL(boolean value) {
		StringBuilder sb=new StringBuilder();
		
		sb.append(apiURL());
		if(value)
			sb.append("/"+getLikeKeyword());
		else
			sb.append("/"+getUnLikeKeyword());
		sb.append("/"+_audio.ID);
		
		if(UserManager.defaultManager==null)
			sb.append("/0");
		else
			sb.append("/"+UserManager.defaultManager.getValue());
		
		
		return sb.toString();
	}
	private String getDeleteURL() {
		StringBuilder sb=new StringBuilder();
		
		sb.append(apiURL());
		sb.append("/"+getDeleteKeyword());
		if(UserManager.defaultManager==null)
			sb.append("/0");
		else
			sb.append("/"+UserManager.defaultManager.getValue());
		
		
		return sb.toString();
	}

	private String getEpisodeCompletedURL() {
		StringBuilder sb=new StringBuilder();
		
		sb.append(apiURL());
		sb.append("/"+getTrackCompletedKeyword());
		sb.append("/" + _audio.ID);
		if(UserManager.defaultManager==null)
			sb.append("/0");
		else
			sb.append("/"+UserManager.defaultManager.getValue());
		
		return sb.toString();
	}

	/**
	 * Produces "A/keyword/ID/seconds/user". The update URL below has the same shape.
	 */
	private String getEpisodePausedURL(int timeInSeconds) {
		StringBuilder sb=new StringBuilder();
		
		sb.append(apiURL());
		sb.append("/"+getTrackPausedKeyword());
		sb.append("/"+_audio.ID);
		sb.append("/"+Integer.toString(timeInSeconds));
		if(UserManager.defaultManager==null)
			sb.append("/0");
		else
			sb.append("/"+UserManager.defaultManager.getValue());
		
		return sb.toString();
	}

	private String getEpisodeUpdateURL(int timeInSeconds) {
		StringBuilder sb=new StringBuilder();
		
		sb.append(apiURL());
		sb.append("/"+getTrackUpdateKeyword());
		sb.append("/" + _audio.ID);
		sb.append("/"+Integer.toString(timeInSeconds));
		
		if(UserManager.defaultManager==null)
			sb.append("/0");
		else
			sb.append("/"+UserManager.defaultManager.getValue());
		
		return sb.toString();
	}

	private String getEpisodeStartedURL() {
		StringBuilder sb=new StringBuilder();
		
		sb.append(apiURL());
		sb.append("/"+getTrackStartedKeyword());
		sb.append("/" + _audio.ID);
		if(UserManager.defaultManager==null)
			sb.append("/0");
		else
			sb.append("/"+UserManager.defaultManager.getValue());
		
		return sb.toString();
	}

	@Override
	public void connectionSucceeded(MPCConnection connection) {
		
		// The response is parsed once for every type. Track report responses match neither branch
		// and fall through to the resend step.
		JSONBase json=new JSONBase(connection.responseString);
		if(connection.type==MPCConnectionType.like||connection.type==MPCConnectionType.unlike)
		{
			setLikeIsLoading(false);
			if(json.result)
			{
				_audio.setLiked((connection.type==MPCConnectionType.like?true:false), true);
				// likeChanged fires only when the audio is a Comment. For any other type, only the
				// audio's own liked state changes here.
				if(this._audio instanceof Comment )
				{
					if(_likeListener!=null)
					{
						_likeListener.likeChanged(_audio.isLiked());
					}
				}
			}
			else
			{
				if(_likeListener!=null)
					_likeListener.likeFailed(new Exception(json.error));
			}
		}
		else if(connection.type==MPCConnectionType.delete)
		{
			setDeleteIsLoading(false);
			
			if(json.result)
			{
				if(_deleteListener!=null)
					_deleteListener.deleteSucceeded(this);
			}
			else
			{
				if(_deleteListener!=null)
					_deleteListener.deleteFailed(new Exception(json.error));
			}
		}
		
		
		// This runs after every successful response of any type, including a successful track
		// report. Each success can therefore drain one saved playing report.
		SettingsDB sDB = new SettingsDB(Home.sharedActivity);		
		PlayingReport pData = sDB.LoadPlayingReport();
		
		// The resend goes through an EpisodeManager, so it uses that manager's keywords and that
		// manager is the listener. If the resend fails, its connectionFailed saves the report
		// again under newEp.ID.
		EpisodeManager epMgr = new EpisodeManager(this._connectionsManager);
		Episode newEp = new Episode();
		newEp.ID = pData.episodeID;
		epMgr.setAudio(newEp);
		
		//resend a stored playing report, then delete it
		if(pData.episodeID != 0)
		{
			// Status strings are compared with the enum names that connectionFailed saved through
			// toString().
			if(pData.status.equals(MPCConnectionType.TRACKCOMPLETED.toString()))
			{
				epMgr.trackCompleted();
				
			}
			else if(pData.status.equals(MPCConnectionType.TRACKPAUSED.toString()))
			{
				epMgr.trackPaused(pData.seconds);
			}
			else if(pData.status.equals(MPCConnectionType.TRACKSTARTED.toString()))
			{
				epMgr.trackStarted();
			}
			else if(pData.status.equals(MPCConnectionType.TRACKUPDATE.toString()))
			{
				epMgr.trackUpdate(pData.seconds);
			}
			// The report is deleted as soon as a resend is issued, and also when its status
			// matched no branch. It is not kept until the server confirms.
			sDB.deletePlayingReport(pData.ID);
			
		}
		
	}

	@Override
	public void connectionFailed(MPCConnection connection) {
		
		if(connection.type==MPCConnectionType.like||connection.type==MPCConnectionType.unlike)
		{
			
			setLikeIsLoading(false);
			if(_likeListener!=null)
					_likeListener.likeFailed(connection._exception);
			
		}
		else if(connection.type==MPCConnectionType.delete)
		{
			setDeleteIsLoading(false);
			
			
					if(_deleteListener!=null)
						_deleteListener.deleteFailed(connection._exception);
		
		}
		else if(connection.type == MPCConnectionType.TRACKSTARTED || connection.type == MPCConnectionType.TRACKPAUSED
				|| connection.type == MPCConnectionType.TRACKCOMPLETED || connection.type == MPCConnectionType.TRACKUPDATE) 
		{
			//store the report so it can be resent after the next successful connection
			if(Home.sharedActivity != null )
			{
				SettingsDB sDB = new SettingsDB(Home.sharedActivity);
				// Only an Integer tag is saved, with its value as the seconds. Nothing is saved
				// when Home.sharedActivity is null.
				if(connection.tag instanceof Integer)
				{
					sDB.savePlayingReport(getAudio().ID, connection.type.toString(),(Integer)connection.tag);
				}
				
			}
									
		}
		
	}

	
	
}
