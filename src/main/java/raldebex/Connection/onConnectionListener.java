package raldebex.Connection;

/**
 * Told when a connection's request ends: succeeded when the HTTP exchange completed (the reply is
 * in responseString), failed when it threw (the cause is in _exception).
 */
public interface onConnectionListener {
	public void connectionSucceeded(MPCConnection connection);
	public void connectionFailed(MPCConnection connection);
}
