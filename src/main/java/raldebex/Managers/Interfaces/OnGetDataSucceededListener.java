/*
 * Single no-argument callback for a successful fetch.
 */
package raldebex.Managers.Interfaces;

public interface OnGetDataSucceededListener{
	public void getDataSucceeded();
}
