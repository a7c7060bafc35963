/*
 * Checked exception that carries only a message string, handed to the Exception superclass.
 */
package raldebex.Managers.Exceptions;

public class MPCException extends Exception {

	private static final long serialVersionUID = 2271710840551886083L;

	public MPCException(String error)
	{
		super(error);
	}
}
