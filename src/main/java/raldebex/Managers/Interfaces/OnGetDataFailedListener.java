/*
 * Single callback reporting a fetch failure with its Exception.
 */
package raldebex.Managers.Interfaces;

public interface OnGetDataFailedListener {
	void getDataFailed(Exception error);
}
