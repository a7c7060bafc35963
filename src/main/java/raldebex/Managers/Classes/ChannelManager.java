/*
 * Follows or unfollows one channel by sending a GET request to a followchannel or unfollowchannel
 * URL that holds the channel ID and the default user value. On a response it sets the channel's
 * isFollowed, clears the loading flag and notifies the follow listener of success or failure.
 * Secret value status changes are ignored.
 */
package raldebex.Managers.Classes;

import JSON.JSONBase;
import JSON.ShowFeedJSON;

import java.net.URI;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Channel;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Interfaces.IFollow;
import raldebex.Managers.Interfaces.IFollowListener;

public class ChannelManager extends MPCManagerBase implements IFollow{

	
		
	protected boolean _followIsLoading;
	protected IFollowListener _listener;
	
	protected Channel _channel;

	public ChannelManager(MPCConnectionsManager mgr) {
		super(mgr);
	}
	public  void setChannel(Channel channel)
	{
		if(_channel!=channel)
		{
			_channel=channel;
		}
	}
	
	public  Channel getChannel()
	{
		return _channel;
	}
	
	@Override
	public void setFollowListener(IFollowListener listener) {
		if(_listener!=listener)
		{
			_listener=listener;
		}

	}

	public IFollowListener getListener() {
		return _listener;
	}
	
	@Override
	public void connectionSucceeded(MPCConnection connection) {
		if(connection.type==MPCConnectionType.Follow)
		{
			// Follow responses are parsed as JSONBase and unfollow responses as ShowFeedJSON. Both
			// branches read only result and error.
			JSONBase json=new JSONBase(connection.responseString);
			if(json.result)
			{

				// isFollowed is set before followChanged, so the listener reads the new state. The
				// loading flag is still true inside followChanged, but on failure it is cleared
				// before followFailed runs.
				this.getChannel().isFollowed=true;
				if(_listener!=null)
					_listener.followChanged(this, true);
										
				setFollowIsLoading(false);
			}
			else
			{
				
				setFollowIsLoading(false);
				if(_listener!=null)
					_listener.followFailed(new Exception(json.error));
			}
		}
		else if(connection.type==MPCConnectionType.UnFollow)
		{
			ShowFeedJSON json=new ShowFeedJSON(connection.responseString);
			if(json.result)
			{

				this.getChannel().isFollowed=false;
				if(_listener!=null)
					_listener.followChanged(this, false);
										
				setFollowIsLoading(false);
			}
			else
			{
				
				setFollowIsLoading(false);
				if(_listener!=null)
					_listener.followFailed(new Exception(json.error));
			}
		}
	}

	@Override
	public void connectionFailed(MPCConnection connection) {
		if(connection.type==MPCConnectionType.Follow||connection.type==MPCConnectionType.UnFollow)
		{
			
			setFollowIsLoading(false);
			if(_listener!=null)
					_listener.followFailed(connection._exception);
			
		}
		
	}

	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
		return;
	}

	@Override
	public boolean getFollowIsLoading() {
		return _followIsLoading;
	}

	@Override
	public void setFollowIsLoading(boolean value) {
		// The listener is notified only on a real change of the flag.
		if(_followIsLoading!=value)
		{
			_followIsLoading=value;
			if(_listener!=null)
				_listener.followIsLoadingChanged(value);
		}
	}

	@Override
	public void follow() {

		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			
			String path=getFollowURL(true);
			con.setURL(new URI(path));
			
			con.setConnectionListener(this);
			
			con.type=MPCConnectionType.Follow;
			con.GETRequest();
			// The flag is set after the request is issued. Exceptions before that leave the flag
			// unchanged and are passed to the listener.
			setFollowIsLoading(true);
		}
		catch (Exception e)
		{
			// Errors from building or sending the request, such as a null channel while the URL is
			// built, are passed to the listener, and the loading flag stays unchanged.
			if(_listener!=null)
				_listener.followFailed(e);
		}
		
	}

	@Override
	public void unfollow() {
		try
		{
			MPCConnection con=_connectionsManager.createConnection(false);
			
			String URL=getFollowURL(false);
			con.setURL(new URI(URL));
			
			con.setConnectionListener(this);
			
			con.type=MPCConnectionType.UnFollow;
			con.GETRequest();
			setFollowIsLoading(true);
		}
		catch (Exception e)
		{
			if(_listener!=null)
				_listener.followFailed(e);
		}
		
	}
	/**
	 * For example, following channel 12 with apiURL() "A" and user value V gives
	 * "A/followchannel/12/V", or "A/followchannel/12/0" when there is no default UserManager.
	 */
	public String getFollowURL(boolean value) {
		StringBuilder sb=new StringBuilder();
		
		sb.append(apiURL());
		if(value)
			sb.append("/followchannel");
		else
			sb.append("/unfollowchannel");
		sb.append("/"+getChannel().ID);
		if(UserManager.defaultManager==null)
			sb.append("/0");
		else
			sb.append("/"+UserManager.defaultManager.getValue());
		
		return sb.toString();
	}
}
