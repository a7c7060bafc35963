/*
 * Fetch trigger with a readable and settable in-progress flag.
 */
package raldebex.Managers.Interfaces;

public interface IGetData {
	public void getData();
	
	public boolean isGettingData();
	public void setIsGettingData(boolean isGettingData);
}
