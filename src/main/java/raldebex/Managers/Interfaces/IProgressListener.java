/*
 * Receives progress as total and done amounts in longs, and supplies an Android View.
 */
package raldebex.Managers.Interfaces;

import android.view.View;

public interface IProgressListener {
	public void setProgress(long total, long progress);
	public View getView();
}
