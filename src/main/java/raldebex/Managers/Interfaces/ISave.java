/*
 * Save action with a loading flag and a single ISaveListener setter.
 */
package raldebex.Managers.Interfaces;

public interface ISave {
	public boolean getSaveIsLoading();
	public void setSaveIsLoading(boolean isLoading);
	
	public void Save();
	
	public void setSaveListener(ISaveListener listener);

}
