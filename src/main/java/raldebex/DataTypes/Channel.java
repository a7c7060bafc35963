package raldebex.DataTypes;

import java.io.Serializable;

/**
 * A channel and its owner. Natural order is by name.
 */
public class Channel implements Serializable, Comparable<Channel> {

	public int ID;
	public String Name;
	public String Description;
	public String Logo_Path;
	public User user;
	/**
	 * Number of followers.
	 */
	public int FollowCount;
	public int ShowsCount;
	public boolean isFollowed;

	/**
	 * By name; a channel without a name sorts last.
	 */
	@Override
	public int compareTo(Channel another) {
		if (Name == null)
			return another.Name == null ? 0 : 1;
		if (another.Name == null)
			return -1;
		return Name.compareTo(another.Name);
	}

}
