/*
 * Progress lifecycle: start and stop, a done flag, database load and save, and delete.
 */
package raldebex.Managers.Interfaces;

public interface IProgressManager {

	public void start();
	public void stop();
	
	public boolean getDone();
	public void setDone();

	public void loadFromDatabase();
	public void saveToDatabase();
	public void delete();
}
