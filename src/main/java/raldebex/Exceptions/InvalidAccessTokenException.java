/*
 * Checked exception with no members besides its serial version ID.
 */
package raldebex.Exceptions;

public class InvalidAccessTokenException extends Exception {
	private static final long serialVersionUID = -8614612426304407877L;
}
