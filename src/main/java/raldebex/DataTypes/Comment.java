package raldebex.DataTypes;

/**
 * A text or audio comment on an episode. The comment's manager tells the like listener itself, so
 * the liked state here is only stored. Natural order is newest first (higher ID first).
 */
public class Comment extends AudioBase implements Comparable<Comment> {

	public enum CommentType {
		Text, Audio
	}

	/**
	 * Null or empty for an audio comment.
	 */
	public String Text;
	public CommentType type;
	public User user;
	public String Date_String;
	public int Likes_Count;

	/**
	 * Newest first: a higher ID sorts earlier.
	 */
	@Override
	public int compareTo(Comment another) {
		return Integer.compare(another.ID, ID);
	}

}
