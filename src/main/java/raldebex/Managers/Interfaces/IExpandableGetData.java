/*
 * Paged fetch built on IGetData: a start index, a more-data flag, and an expansion loading flag.
 */
package raldebex.Managers.Interfaces;

public interface IExpandableGetData extends IGetData {
	
	public int getDataStartIndex();
	
	public boolean getHasMoreData();
	public boolean isExpandingGetData();
	
	public void setIsExpandingGettingData(boolean isGettingMoreData);
	public void expandGetData();
}
