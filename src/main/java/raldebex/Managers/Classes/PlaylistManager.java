/*
 * Drives one playlist against the server through four requests: load by ID (Feed), save under its
 * existing ID, save as a new playlist, and delete. Each request records its kind in con.type, and
 * connectionSucceeded and connectionFailed branch on that type to clear the matching loading flag
 * and call the matching listener. Every loading flag has its own setter, which notifies its
 * listener only when the value really changes. Each flag is raised just after its request is sent.
 * setPlaylist must be called first, because every request reads the playlist's ID, name or items.
 * Every URL ends with the default user manager's value, or "/0" when there is none.
 */
package raldebex.Managers.Classes;

import JSON.JSONBase;
import JSON.PlaylistJSON;

import java.net.URI;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Playlist;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Interfaces.IDataManagerBaseListener;
import raldebex.Managers.Interfaces.IDelete;
import raldebex.Managers.Interfaces.IDeleteListener;
import raldebex.Managers.Interfaces.IGetData;
import raldebex.Managers.Interfaces.ISave;
import raldebex.Managers.Interfaces.ISaveAs;
import raldebex.Managers.Interfaces.ISaveListener;
import raldebex.Managers.Interfaces.OnSaveAsListener;

import org.apache.http.message.BasicNameValuePair;

public class PlaylistManager extends MPCManagerBase implements ISave, IDelete,
		IGetData, ISaveAs {
	// region Variables
	protected Playlist playList;

	/**
	 * Receives feed results and getting-data changes; save, save-as and delete each report to
	 * their own listener.
	 */
	protected IDataManagerBaseListener _listener;

	public IDataManagerBaseListener getListener() {
		return _listener;
	}

	public void setListener(IDataManagerBaseListener _listener) {
		this._listener = _listener;
	}

	// save
	protected boolean _saveIsLoading;
	protected ISaveListener _saveListener;

	// SaveAs

	protected OnSaveAsListener _saveAsListener;
	protected boolean _saveAsIsLoading;

	// Delete
	protected boolean _deleteIsLoading;
	protected IDeleteListener _deleteListener;

	// Get Data
	protected boolean _isGettingData;

	/**
	 * Replaces the reference only; no listener is told and no request is made.
	 */
	public void setPlaylist(Playlist playlist) {
		if (playList != playlist) {
			playList = playlist;
		}
	}

	public Playlist getPlaylist() {
		return playList;
	}

	// endregion

	// region Init
	public PlaylistManager(MPCConnectionsManager mgr) {
		super(mgr);
	}

	// endregion

	// region ConnectionListener
	@Override
	public void connectionSucceeded(MPCConnection connection) {
		if (connection.type == MPCConnectionType.save) {

			// Cleared before the listener runs, so a listener that saves again from saveSucceeded
			// or saveFailed starts from an idle state.
			setSaveIsLoading(false);

			JSONBase json = new JSONBase(connection.responseString);
			if (json.result) {
				if (_saveListener != null)
					_saveListener.saveSucceeded();
			} else if (_saveListener != null)
				_saveListener.saveFailed(new Exception(json.error));
		} else if (connection.type == MPCConnectionType.SaveAs) {
			// the SaveAs is no longer loading
			setSaveAsIsLoading(false);
			// get the json object to take what the result from it and set it to
			// the new Playlist
			PlaylistJSON json = new PlaylistJSON(connection.responseString);
			if (json.result) {
				// The server's new ID is written onto the current playlist, so later Save, delete
				// and getData calls target the copy just created rather than the original.
				getPlaylist().setID(json.getPlaylistID());
				if (_saveAsListener != null)
					_saveAsListener.saveAsSucceeded();
			} else {
				if (_saveAsListener != null)
					_saveAsListener.saveAsFailed(new Exception(json.error));
			}

		} else if (connection.type == MPCConnectionType.delete) {
			setDeleteIsLoading(false);
			JSONBase json = new JSONBase(connection.responseString);
			if (json.result) {
				if (_deleteListener != null)
					_deleteListener.deleteSucceeded(this);
			} else if (_deleteListener != null)
				_deleteListener.deleteFailed(new Exception(json.error));
		} else if (connection.type == MPCConnectionType.Feed) {
			PlaylistJSON json = new PlaylistJSON(connection.responseString);
			if (json.result) {
				// The parsed playlist replaces the one held here outright; nothing is merged.
				playList = json.getPlaylist();

				// insert the feed at indexes
				if (getListener() != null)
					getListener().feedItemsInsertedAtIndexes(null);

				// Cleared after feedItemsInsertedAtIndexes, which receives null indexes, so the
				// listener still sees isGettingData as true while it handles the new playlist.
				setIsGettingData(false);
			} else {
				if (getListener() != null)
					getListener().feedFailed(new Exception(json.error));

				setIsGettingData(false);
			}
		}
	}

	@Override
	public void connectionFailed(MPCConnection connection) {
		// Transport failures: each branch lowers its own flag and passes the connection's stored
		// exception to its listener. The Feed branch notifies before it clears the flag, while the
		// others clear first.
		if (connection.type == MPCConnectionType.save) {
			setSaveIsLoading(false);
			if (_saveListener != null)
				_saveListener.saveFailed(connection._exception);

		} else if (connection.type == MPCConnectionType.SaveAs) {
			// the SaveAs is no longer loading
			setSaveAsIsLoading(false);

			if (_saveAsListener != null)
				_saveAsListener.saveAsFailed(connection._exception);

		} else if (connection.type == MPCConnectionType.delete) {

			setDeleteIsLoading(false);
			if (_deleteListener != null)
				_deleteListener.deleteFailed(connection._exception);

			// Data not get
		} else if (connection.type == MPCConnectionType.Feed) {
			if (getListener() != null)
				getListener().feedFailed(connection._exception);

			setIsGettingData(false);
		}
	}

	// endregion

	// region SecretValueListener
	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {

	}

	// endregion

	// region ISave

	@Override
	public boolean getSaveIsLoading() {
		return _saveIsLoading;
	}

	@Override
	public void setSaveIsLoading(boolean value) {
		if (_saveIsLoading != value) {
			_saveIsLoading = value;

			if (_saveListener != null)
				_saveListener.saveIsLoadingChanged(value);
		}
	}

	@Override
	public void Save() {
		// Exceptions raised while building the request reach the save listener. The loading flag
		// stays false, because it is set only after POSTRequest returns.
		try {
			MPCConnection con = _connectionsManager.createConnection(false);

			String path = getSaveURL();

			con.setURL(new URI(path));

			con.setConnectionListener(this);

			con.type = MPCConnectionType.save;

			// A null playlist, or an item that is not an AudioBase, throws here, and the save
			// listener is told.
			con.addPostValue(new BasicNameValuePair("id", Integer
					.toString(playList.getID())));
			con.addPostValue(new BasicNameValuePair("name", playList.Name));
			// get the items string array which have the items ids
			String[] sitems = new String[playList.getItems().size()];
			for (int j = 0; j < getPlaylist().getItems().size(); j++) {
				sitems[j] = Integer
						.toString(playList.getItems().get(j).ID);
			}
			for (String value : sitems)
				con.addPostValue(new BasicNameValuePair("items[]", value));

			con.POSTRequest();
			setSaveIsLoading(true);
		} catch (Exception ex) {
			if (_saveListener != null)
				_saveListener.saveFailed(ex);
		}
	}

	/**
	 * The result is apiURL() + "/saveplaylist/" + the user value, or "/0"; the playlist's own ID
	 * goes in the post body, not in the path.
	 */
	private String getSaveURL() {
		StringBuilder sb = new StringBuilder();
		sb.append(apiURL());

		// The api url
		sb.append("/saveplaylist");
		if (UserManager.defaultManager == null)
			sb.append("/0");
		else
			sb.append("/" + UserManager.defaultManager.getValue());

		return sb.toString();
	}

	@Override
	public void setSaveListener(ISaveListener listener) {
		if (_saveListener != listener) {
			_saveListener = listener;
		}
	}

	// ISave
	// endregion

	// region IDelete

	@Override
	public boolean getDeleteIsLoading() {

		return _deleteIsLoading;
	}

	@Override
	public void setDeleteIsLoading(boolean value) {

		if (_deleteIsLoading != value) {
			_deleteIsLoading = value;

			if (_deleteListener != null)
				_deleteListener.deleteIsLoadingChanged(value);
		}
	}

	/**
	 * Nothing happens when there is no playlist. Errors while building or sending are swallowed:
	 * no listener is told and the delete flag stays false.
	 */
	@Override
	public void delete() {
		if (this.getPlaylist() != null) {
			try {
				MPCConnection con = _connectionsManager.createConnection(false);

				String path = getDeleteURL();

				con.setURL(new URI(path));

				con.setConnectionListener(this);
				con.type = MPCConnectionType.delete;
				// we have to add the id of the playlist to delete it
				con.addPostValue(new BasicNameValuePair("id", Integer
						.toString(getPlaylist().getID())));
				// send a post request
				con.POSTRequest();

				setDeleteIsLoading(true);
			} catch (Exception ex) {

			}
		}
	}

	private String getDeleteURL() {
		StringBuilder sb = new StringBuilder();
		sb.append(apiURL());

		// The api url
		sb.append("/deleteplaylist");
		if (UserManager.defaultManager == null)
			sb.append("/0");
		else
			sb.append("/" + UserManager.defaultManager.getValue());

		return sb.toString();

	}

	@Override
	public void setDeleteListener(IDeleteListener listener) {

		if (_deleteListener != listener) {
			_deleteListener = listener;
		}
	}

	// endregion

	// region IGetData

	@Override
	public void getData() {
		try {
			MPCConnection con = _connectionsManager.createConnection(true);

			// Needs a non-null playlist, because getDataURL reads its ID. If it is null, the
			// resulting exception is swallowed, so no request is sent and the flag is not raised.
			String path = getDataURL();
			if (path != null) {
				con.setURL(new URI(path));

				con.type = MPCConnectionType.Feed;

				con.setConnectionListener(this);

				con.GETRequest();

				// Connection Manager is getting data now
				setIsGettingData(true);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The path carries the playlist ID and then the user value; e.g. playlist 12 with no default
	 * user manager gives ".../loadplaylist/12/0". Returns null only when there is no API URL.
	 */
	public String getDataURL() {

		StringBuilder stringBuilder = new StringBuilder();

		String apiURL = apiURL();

		if (apiURL == null)
			return null;
		// Populate the stringBuilder with the feed
		stringBuilder.append(apiURL());

		// the Api URL
		stringBuilder.append("/loadplaylist");
		stringBuilder.append("/" + getPlaylist().getID());

		if (UserManager.defaultManager == null)
			stringBuilder.append("/0");
		else
			stringBuilder.append("/" + UserManager.defaultManager.getValue());

		// Return the String

		return stringBuilder.toString();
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
				getListener().feedIsGettingDataChanged(value);
		}
	}

	// endregion

	// region SaveAs

	@Override
	public boolean getSaveAsIsLoading() {

		return _saveAsIsLoading;
	}

	@Override
	public void setSaveAsIsLoading(boolean value) {
		if (_saveAsIsLoading != value) {
			_saveAsIsLoading = value;

			if (_saveAsListener != null)
				_saveAsListener.saveAsIsLoadingChanged(value);
		}

	}

	@Override
	public void SaveAs() {

		try {
			// Creates a new playlist from the name and item IDs alone. No id field is sent, and
			// connectionSucceeded adopts the ID returned in the reply.
			MPCConnection con = _connectionsManager.createConnection(false);

			String path = getSaveAsURL();

			con.setURL(new URI(path));

			con.setConnectionListener(this);

			con.type = MPCConnectionType.SaveAs;

			con.addPostValue(new BasicNameValuePair("name", playList.Name));
			// get the items string array which have the items ids
			String[] sitems = new String[playList.getItems().size()];
			for (int j = 0; j < getPlaylist().getItems().size(); j++) {
				sitems[j] = Integer
						.toString(playList.getItems().get(j).ID);
			}
			// add a post for each item
			StringBuilder sb = new StringBuilder();
			for (String value : sitems) {
				con.addPostValue(new BasicNameValuePair("items[]", value));
				sb.append(" " + value);
			}

			con.POSTRequest();
			setSaveAsIsLoading(true);
		} catch (Exception ex) {
			if (_saveAsListener != null)
				_saveAsListener.saveAsFailed(ex);
		}

	}

	/**
	 * Gives apiURL() + "/saveplaylistas/" + the user value, or "/0", matching the save URL except
	 * for the endpoint.
	 */
	private String getSaveAsURL() {
		StringBuilder sb = new StringBuilder();
		sb.append(apiURL());

		// The api url
		sb.append("/saveplaylistas");
		if (UserManager.defaultManager == null)
			sb.append("/0");
		else
			sb.append("/" + UserManager.defaultManager.getValue());

		return sb.toString();
	}

	@Override
	public void setSaveAsListener(OnSaveAsListener listener) {
		_saveAsListener = listener;

	}

	// endregion

}
