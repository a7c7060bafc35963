/*
 * Delete action paired with a loading flag and a single listener setter.
 */
package raldebex.Managers.Interfaces;

public interface IDelete {

	public boolean getDeleteIsLoading();
	public void setDeleteIsLoading(boolean isLoading);
	
	public void delete();
	
	public void setDeleteListener(IDeleteListener listener);
	
}
