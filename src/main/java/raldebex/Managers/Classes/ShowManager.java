package raldebex.Managers.Classes;

import JSON.JSONBase;
import JSON.ShowFeedJSON;

import java.net.URI;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Show;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Interfaces.IFollow;
import raldebex.Managers.Interfaces.IFollowListener;

/**
 * Follows and unfollows the selected show through GET requests. isFollowed is updated only after
 * the server confirms, and results go to the follow listener.
 */
public class ShowManager extends MPCManagerBase implements IFollow {
	
	// The show data & ID.
	protected Show _show; 
	
    // The callback object that gets triggered after any change.
    protected IFollowListener _listener;
    
    protected boolean _followIsLoading;

    public ShowManager(MPCConnectionsManager mgr)
    {
        super(mgr);
    }
	
	/// <summary>
    /// Set the Selected Show.
    /// </summary>
    /// <param name="show">The selected Show object.</param>
    public void setShow(Show show)
    {
        if (_show == show) 
        	return;

        // Changing the show notifies nobody and does not reset the loading flag.
        _show = show;
    }
    
    /// <summary>
    /// Get the Selected Show.
    /// </summary>
    /// <returns>The selected Show object.</returns>
    public Show getShow()
    {
        return _show;
    }

    @Override
    public void setFollowListener(IFollowListener listener){
	if (_listener != listener){
			_listener=listener;
			}
	}
	public IFollowListener getListener() {
			return _listener;
		}
	
	//MARK: MPCConnectionListener Methods
	  /**
	   * The request to the HTTP server was successfully finished.
	   * JSON parsing takes place here.
	   * @param connection The connection that finished successfully.
	   */
	  @Override
	  public void connectionSucceeded(MPCConnection connection){
		  if (connection.type == MPCConnectionType.Follow){
				JSONBase json = new JSONBase(connection.responseString);
				if(json.result){
					// A show must still be selected when the response arrives.
					getShow().isFollowed = true;
					if(_listener != null)
						_listener.followChanged(this,true);
					 setFollowIsLoading(false);
				}
				else{		
					                   // The request failed.
						setFollowIsLoading(false);        // Set the 'Following' flag
						// Check if we have a listener, and forward the exception.
						if(_listener != null){
								_listener.followFailed(new Exception(json.error));
						}						
				}
		  }
		  else if (connection.type == MPCConnectionType.UnFollow){
			 
				// Only result and error are read from this response.
				ShowFeedJSON json = new ShowFeedJSON(connection.responseString);
			if (json.result){
					getShow().isFollowed = false;
					if(_listener != null)
						_listener.followChanged(this, false);
					setFollowIsLoading(false); 
			}
			else {					                         // The request failed.
				
					setFollowIsLoading(false);            // Set the 'Following' flag
					// Check if we have a listener, and forward the exception.
					if(_listener != null){
							_listener.followFailed(new Exception(json.error));
					}
			}
		}
	  }
	  /**
	   * The request to the HTTP server failed.
	   * @param connection The connection that has failed.
	   */
	  @Override
	  public void connectionFailed(MPCConnection connection){
		 if ((connection.type == MPCConnectionType.Follow)||
		(connection.type == MPCConnectionType.UnFollow))
			{
				// The loading flag is cleared before the failure is reported, so the listener
				// already sees loading as finished.
				setFollowIsLoading(false);
				// Check if we have a listener and forward the exception.
				if(_listener != null)
					_listener.followFailed(new Exception(connection._exception.getMessage() + " " + connection.responseString));

			}
	  }
	 
	  /**
	   * Triggered when the secret/encryption id changes/loaded.
	   * @param status The callback status.
	   */
	  @Override
	  public void secretValueStatusChanged(SecretValueStatus status){
		  
	  }


	    // MARK: Follow Methods

	    @Override
	    public boolean getFollowIsLoading() {
			return _followIsLoading;
		}
	    
	    @Override
	    public void setFollowIsLoading(boolean value) {
	    	// The listener is called only when the loading state actually changes.
	    	if(_followIsLoading != value)
	    	{
		        _followIsLoading = value;
	        
		        // Call the listener.
		        if(_listener != null)
		            _listener.followIsLoadingChanged(value);
	    	}
		}
	    
	    /// <summary>
	    /// Follow
	    /// </summary>

	    @Override
	    public void follow(){
	    	// If an exception occurs before GETRequest, the loading flag stays false and the
	    	// listener is told of the failure.
	    	try{
				MPCConnection con=_connectionsManager.createConnection(false);
				String path=getFollowURL(true);
				con.setURL(new URI(path));
				con.setConnectionListener(this);
				con.type=MPCConnectionType.Follow;
				con.GETRequest();
				setFollowIsLoading(true);
	    	}
	    	catch (Exception ex){
	    		if(_listener != null)
	    			_listener.followFailed(ex);
	    	}

	    }

	    /// <summary>
	    /// Unfollow
	    /// </summary>

	    @Override
	    public void unfollow(){
	    	try {
				MPCConnection con=_connectionsManager.createConnection(false);
				String URL=getFollowURL(false);
				con.setURL(new URI(URL));
				con.setConnectionListener(this);
				con.type=MPCConnectionType.UnFollow;
				con.GETRequest();
				setFollowIsLoading(true);
			}
			catch (Exception e) {
				if(_listener != null)
					_listener.followFailed(e);
			}
	    }
	   /**
	    * true builds the follow URL and false the unfollow URL. For show 7 and no default user,
	    * the result is apiURL + "/followshow/7/0". A show must be selected.
	    */
	   public String getFollowURL(boolean value){
		   StringBuilder sb=new StringBuilder();
		   sb.append(apiURL());
		   if (value)
			   {sb.append("/followshow");}
		   else
			   {sb.append("/unfollowshow");}
		   sb.append( "/" + Integer.toString(getShow().ID));
		   sb.append(UserManager.defaultManager == null ?
					"/0" :
					"/" + UserManager.defaultManager.getValue());
		   return sb.toString();
	   }
	   
	  
}
