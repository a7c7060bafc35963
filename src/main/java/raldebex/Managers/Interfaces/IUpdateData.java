/*
 * Update operation with an in-progress query.
 */
package raldebex.Managers.Interfaces;

public interface IUpdateData {

	public boolean isUpdatingData();
	public void updateData();
}
