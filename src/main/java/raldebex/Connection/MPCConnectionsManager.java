package raldebex.Connection;

import java.util.List;

import raldebex.DataTypes.DeviceInfo;

/**
 * Creates the connections the managers send and keeps the ones asked to be tracked. Subclasses
 * choose the connection class and where downloads are stored.
 */
public abstract class MPCConnectionsManager {

	/** Tracked connections; null until the first is added. */
	protected List<MPCConnection> connections;

	/**
	 * A new connection, added to connections only when addToConnectionsList is true.
	 */
	public abstract MPCConnection createConnection(boolean addToConnectionsList);

	public abstract void addConnection(MPCConnection con);

	public abstract void removeConnection(MPCConnection con);

	public abstract DeviceInfo getDeviceInfo();

	/**
	 * The directory downloaded episodes are written to.
	 */
	public abstract String getDownloadsDir();
}
