package raldebex.DataTypes;

import java.io.Serializable;

/**
 * A show, with its owner, category and channel when it has them. Natural order is by name.
 */
public class Show implements Serializable, Comparable<Show> {

	public int ID;
	public String Name;
	public String Description;
	public String Logo_Path;
	public User user;
	public Category category;
	public Channel channel;
	public int FollowCount;
	public int episodesCount;
	public boolean isFollowed;

	public String getName() {
		return Name;
	}

	/**
	 * By name; a show without a name sorts last.
	 */
	@Override
	public int compareTo(Show another) {
		if (Name == null)
			return another.Name == null ? 0 : 1;
		if (another.Name == null)
			return -1;
		return Name.compareTo(another.Name);
	}

}
