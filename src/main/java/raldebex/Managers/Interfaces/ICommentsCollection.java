/*
 * Exposes a list of comments, with no count or paging methods.
 */
package raldebex.Managers.Interfaces;

import java.util.List;

import raldebex.DataTypes.Comment;

public interface ICommentsCollection {
	public List<Comment> getComments();
}
