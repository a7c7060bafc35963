package raldebex.DataTypes;

/**
 * A playing report that failed to send and waits to be sent again. episodeID 0 means there is no
 * stored report.
 */
public class PlayingReport {

	/**
	 * The stored row's id.
	 */
	public int ID;
	public int episodeID;
	public int seconds;
	/**
	 * The report kind, as the name of a TRACK connection type.
	 */
	public String status;

}
