/*
 * Loads the current user's list of playlists into _playlists and reports the outcome to an
 * IPlaylistsManagerListener. getData is the only request path. A first load raises the
 * getting-data flag, while updateData marks an update in progress and reuses getData, leaving the
 * getting-data flag down so listeners can tell a refresh from an initial load. Both flags are
 * cleared when the Feed reply or failure arrives, and getData ignores calls while a load is
 * flagged.
 */
package raldebex.Managers.Classes;

import JSON.PlaylistsJSON;

import java.net.URI;
import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Playlist;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IGetData;
import raldebex.Managers.Interfaces.IPlaylistsCollection;
import raldebex.Managers.Interfaces.IPlaylistsManagerListener;
import raldebex.Managers.Interfaces.IUpdateData;
import raldebex.Managers.Interfaces.OnUpdateListener;

public class PlaylistsManager extends MPCManagerBase implements IGetData,
		IUpdateData, IPlaylistsCollection
{

	protected IPlaylistsManagerListener _listener;
	protected List<Playlist> _playlists;

	protected boolean _isGettingData;
	protected boolean _isUpdating;
	private OnUpdateListener _onUpdateListener;

	public void setListener(IPlaylistsManagerListener listener) {
		if (_listener != listener)
			_listener = listener;
	}

	public IPlaylistsManagerListener getListener() {
		return _listener;
	}

	public PlaylistsManager(MPCConnectionsManager mgr) {
		super(mgr);
	}

	@Override
	public void getData() {

		// Only the getting-data flag blocks a call. A refresh in progress does not, so two
		// updateData calls in a row send two requests.
		if (isGettingData())
			return;

		try {
			MPCConnection con = _connectionsManager.createConnection(true);

			String path = feedURL();

			// A null path means no request is sent, and a refresh ends at once.
			if (path != null) {
				con.setURL(new URI(path));

				con.type = MPCConnectionType.Feed;

				con.setConnectionListener(this);

				con.GETRequest();

				if (!isUpdatingData()) {
					// Connection Manager is getting getData now
					setIsGettingData(true);
				}
			} else
				setUpdating(false);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns null unless there is an API URL and the default user manager exists with status
	 * Done; e.g. the value "u1" gives apiURL + "/loadplaylists/u1".
	 */
	protected String feedURL() {
		String resultURL = null;
		// Build the URL

		StringBuilder sb = new StringBuilder();

		String apiURL = apiURL();
		if (apiURL != null) {
			sb.append(apiURL());

			// The api url
			sb.append("/loadplaylists");

			if (UserManager.defaultManager != null
					&& UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
				sb.append("/" + UserManager.defaultManager.getValue());

				resultURL = sb.toString();
			}
		}

		return resultURL;
	}

	@Override
	public boolean isGettingData() {

		return _isGettingData;
	}

	@Override
	public void setIsGettingData(boolean value) {

		if (_isGettingData != value) {
			_isGettingData = value;
			if (getListener() != null)
				getListener().isGettingDataChanged(value);
		}
	}

	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
		
	}

	@Override
	public void updateData() {
		// If a load is already flagged, getData returns at once, and this updating flag stays set
		// until that load's reply clears it.
		setUpdating(true);
		getData();
	}

	@Override
	public boolean isUpdatingData() {
		return _isUpdating;
	}

	public void setUpdating(boolean _isUpdating) {
		if (this._isUpdating != _isUpdating) {
			this._isUpdating = _isUpdating;
			if (getOnUpdateListener() != null)
				getOnUpdateListener().onUpdateIsLoadingChanged(_isUpdating);
		}
	}

	public OnUpdateListener getOnUpdateListener() {
		return _onUpdateListener;
	}

	public void setOnUpdateListener(OnUpdateListener _onUpdateListener) {
		this._onUpdateListener = _onUpdateListener;
	}

	@Override
	public void connectionSucceeded(MPCConnection connection) {

		if (connection.type == MPCConnectionType.Feed) {
			// Both flags are cleared before parsing, so the listener calls below see an idle
			// manager. On a false result the previous _playlists is kept.
			setIsGettingData(false);
			setUpdating(false);

			PlaylistsJSON json = new PlaylistsJSON(connection.responseString);

			if (json.result) {
				List<Playlist> playlists = json.getPlaylists();

				// The whole list is replaced. playlistsAdded takes no arguments, so the listener
				// reads the new list through getPlaylists.
				_playlists = playlists;

				if (getListener() != null)
					getListener().playlistsAdded();
			} else {
				if (getListener() != null)
					getListener().playlistsFailed(new MPCException(json.error));
			}
		}

	}

	@Override
	public void connectionFailed(MPCConnection connection) {

		// Data not get
		if (connection.type == MPCConnectionType.Feed) {
			// The transport error is wrapped in a ConnectionException. The listener is notified
			// before the flags are cleared, so it still sees the load as running.
			if (getListener() != null)
				getListener().playlistsFailed(
						new ConnectionException(connection._exception));
			setIsGettingData(false);
			setUpdating(false);

		}

	}

	@Override
	public List<Playlist> getPlaylists() {
		return _playlists;
	}

}
