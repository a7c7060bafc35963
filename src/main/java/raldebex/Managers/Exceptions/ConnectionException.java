package raldebex.Managers.Exceptions;

/**
 * A request that could not reach the server; wraps the exception the connection failed with,
 * which may be null.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 5038273940215378614L;

	public ConnectionException(Exception cause)
	{
		super(cause);
	}
}
