package raldebex.DataTypes;

import com.selrario.menassah.player.MPCPlaylist;

/**
 * A named playlist kept on the server. ID 0 means it has not been saved (or was detached).
 * Natural order is by name.
 */
public class Playlist extends MPCPlaylist implements Comparable<Playlist> {

	public String Name;
	private int ID;
	/**
	 * False after any change to the items, true after a successful Save.
	 */
	private boolean saved;

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public void setSaved(boolean value) {
		saved = value;
	}

	/**
	 * True once the playlist has been saved as a server playlist, i.e. it has an ID, so Save can
	 * update it.
	 */
	public boolean isSavedAs() {
		return ID > 0;
	}

	/**
	 * By name; a playlist without a name sorts last.
	 */
	@Override
	public int compareTo(Playlist another) {
		if (Name == null)
			return another.Name == null ? 0 : 1;
		if (another.Name == null)
			return -1;
		return Name.compareTo(another.Name);
	}

}
