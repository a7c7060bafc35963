/*
 * Manages the like, unlike, delete and played-report requests for a Comment. It supplies the
 * comment path keywords to AudioBaseManger. Of the track keywords, only the completed report has
 * one ("commentplayed"); started, paused and update return null.
 */
package raldebex.Managers.Classes;

import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Comment;

public class CommentManager extends AudioBaseManger {

	public CommentManager(MPCConnectionsManager mgr) {
		super(mgr);
	}
	@Override
	public Comment getAudio()
	{
		// The cast relies on the stored audio being a Comment, as setAudio(Comment) stores.
		return (Comment)super.getAudio();
	}
	public void setAudio(Comment comment)
{
		super.setAudio(comment);
}
	@Override
	public String getLikeKeyword() {
		return "likecomment";
	}

	@Override
	public String getUnLikeKeyword() {
		return "unlikecomment";
	}
	@Override
	public String getDeleteKeyword() {
		return "deletecomment";
	}
	@Override
	public String getTrackStartedKeyword() {
		return null;
	}
	@Override
	public String getTrackPausedKeyword() {
		return null;
	}
	@Override
	public String getTrackCompletedKeyword() {
		return "commentplayed";
	}
	@Override
	public String getTrackUpdateKeyword() {
		return null;
	}

}
