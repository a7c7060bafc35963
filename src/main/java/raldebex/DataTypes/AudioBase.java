package raldebex.DataTypes;

import java.io.Serializable;

/**
 * Common part of every playable item (episodes and comments). It is Serializable itself, so its
 * fields survive when a subclass travels in an Intent.
 */
public abstract class AudioBase implements Serializable {

	public int ID;
	/**
	 * The stream URL, used when there is no local file.
	 */
	public String Remote_Path;
	/**
	 * Length in seconds.
	 */
	public double duration;

	private String _localPath;
	private boolean _liked;

	/**
	 * The file on the device, or null when the item is only on the server.
	 */
	public String getLocalPath() {
		return _localPath;
	}

	/**
	 * Subclasses that have listeners tell them when notify is true; here the value is only stored.
	 */
	public void setLocalPath(String path, boolean notify) {
		_localPath = path;
	}

	public boolean isLiked() {
		return _liked;
	}

	/**
	 * Subclasses that have listeners tell them when notify is true; here the value is only stored.
	 */
	public void setLiked(boolean liked, boolean notify) {
		_liked = liked;
	}

}
