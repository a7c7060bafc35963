/*
 * Save-as action with a loading flag; its listener type is OnSaveAsListener.
 */
package raldebex.Managers.Interfaces;

public interface ISaveAs {

	public boolean getSaveAsIsLoading();
	public void setSaveAsIsLoading(boolean isLoading);
	
	public void SaveAs();
	
	public void setSaveAsListener(OnSaveAsListener listener);
}
