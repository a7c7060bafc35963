/*
 * Paged update built on IUpdateData, with its own start index and more-data flag.
 */
package raldebex.Managers.Interfaces;

public interface IExpandableUpdateData extends IUpdateData {

	public int getUpdateDataStartIndex();
	
	public boolean getUpdateHasMoreData();

	public void expandUpdateData();
}
