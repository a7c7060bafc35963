/*
 * Shows one comment in a list row, either as text or as an audio player, with like and delete
 * controls. setComment creates a CommentManager on first use, registers the cell as its like and
 * delete listener, and rebuilds the row only when a different Comment object is bound. Results
 * come back through the listener callbacks. These swap buttons with progress bars, adjust the like
 * count and ask an episode-feed adapter to drop a deleted comment. Edit controls appear only in
 * edit mode and only for the comment's own author.
 */
package com.selrario.menassah.customCells;

import Font.Farsi;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrario.BaseAdapters.CommentsAdapters.CommentsBaseAdapter;
import com.selrario.BaseAdapters.CommentsAdapters.EpisodeFeedCommentsAdapter;
import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.LoginFragment;
import com.selrario.menassah.R;
import com.selrario.menassah.customviews.AsyncImageView;
import com.selrario.menassah.customviews.SinglePlayerView;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.net.URI;
import java.net.URISyntaxException;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.Comment;
import raldebex.DataTypes.User;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.CommentManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.IDelete;
import raldebex.Managers.Interfaces.IDeleteListener;
import raldebex.Managers.Interfaces.ILikeListener;
import raldebex.Managers.Interfaces.ISecretValueListener;

public class CommentCell extends ViewController implements View.OnClickListener,
		ILikeListener, IDeleteListener, ISecretValueListener {

	/**
	 * Holder of the audio players given to the cell; setComment asks it for the player of each
	 * audio comment.
	 */
	public static interface ICommentsPlayersCollection{
		MPCPlayer getCommentsPlayer(Comment comment);
		void pauseOtherPlayers(MPCPlayer pausedPlayer);
		void stopOtherPlayers(MPCPlayer pausedPlayer);
	}
	
	protected TextView _txtUserName,_txtLikesCounter, _txtDate, _txtLikeCount;
	protected TextView _txtComment;
	protected AsyncImageView _img;
	protected Button _btnLike;
	protected ProgressBar _progressLike;
	protected SinglePlayerView _playerView;
	protected ViewGroup _commentContainer;
	protected CommentManager _commentMgr;
	
	protected ICommentsPlayersCollection _playersCollection;
	/**
	 * Edit-mode flag; the edit controls show only when it is true and canEdit passes.
	 */
	private boolean _isOnEdit;
	private CommentsBaseAdapter _parentAdapter;	
	
	protected ImageView _imgRemove;
	protected ProgressBar _progressRemove;
	protected ViewGroup _editParent;
	public boolean isOnEdit() {
		return _isOnEdit;
	}
	/**
	 * Acts only on a real change. Switching on shows the controls just for the author, and
	 * switching off always hides them. Switching on needs a bound comment and
	 * UserManager.defaultManager, because canEdit reads both.
	 */
	public void setOnEdit(boolean _isOnEdit) {
		if(this._isOnEdit != _isOnEdit){
			this._isOnEdit = _isOnEdit;
			if(_isOnEdit){
				if(canEdit())
					_editParent.setVisibility(View.VISIBLE);
			}
			else
				_editParent.setVisibility(View.GONE);
		}			
	}

	/**
	 * This needs UserManager.defaultManager and a bound comment; one without a user is no one's.
	 * Ownership is decided by user ID only.
	 */
	protected boolean canEdit(){
		User user = UserManager.defaultManager.getUser();
		return user != null && _commentMgr.getAudio().user != null && (_commentMgr.getAudio().user.ID == user.ID);
	}
	
	/**
	 * Builds the text_comment row once; setComment fills the comment body area for each comment.
	 * Tagging the view lets an adapter get the cell back from a recycled row.
	 */
	public CommentCell(Context context, ICommentsPlayersCollection playersCollection) {
		super(context);
		_playersCollection = playersCollection;
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row = inflater.inflate(R.layout.text_comment, null, false);

		_txtUserName = (TextView) row.findViewById(R.id.txtUserName_Comment);
		_txtLikesCounter = (TextView) row.findViewById(R.id.txtLikedNumber_Comment);
		_txtDate = (TextView) row.findViewById(R.id.txtDate_Comment);
		_img = (AsyncImageView) row.findViewById(R.id.img_Comment);
		_btnLike = (Button) row.findViewById(R.id.btnLike_Comment);
		_btnLike.setOnClickListener(this);
		_progressLike = (ProgressBar) row.findViewById(R.id.likeLoading_Comment);
		_commentContainer = (ViewGroup) row.findViewById(R.id.linearContent_Comment);
		_imgRemove = (ImageView) row
				.findViewById(R.id.img_remove_commentCell);
		_imgRemove.setOnClickListener(this);
		_progressRemove = (ProgressBar) row
				.findViewById(R.id.progress_delete_comment);		
		_editParent = (ViewGroup) row
				.findViewById(R.id.linear_edit_commentCell);
		
		_view = row;
		_view.setTag(this);
	}

	/**
	 * Requires a non-null comment. The check uses object identity, so rebinding the same object
	 * changes nothing. A new comment resets the name, avatar, like icon, count, date and edit
	 * controls, then replaces the body.
	 */
	public void setComment(Comment comment) {
		if (_commentMgr == null) {
			_commentMgr = new CommentManager(new ConnectionsManager());
			_commentMgr.setLikeListener(this);
			_commentMgr.setDeleteListener(this);
		}

		if (_commentMgr.getAudio() != comment) {
			_commentMgr.setAudio(comment);

			// A comment without a user gets an empty name and the default avatar, so a reused row
			// keeps nothing of the previous author.
			if (comment.user != null) {
				
				_txtUserName.setText(comment.user.Name);

				try {
					_img.setImageResource(R.drawable.ic_default);
					_img.setImageURL(new URI(comment.user.Pic_Path));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else {
				_txtUserName.setText("");
				_img.setImageResource(R.drawable.ic_default);
			}

			// The heart shows the new comment's own like.
			_btnLike.setBackgroundResource(comment.isLiked() ? R.drawable.ic_player_liked : R.drawable.ic_player_like);
			_txtLikesCounter.setText(Integer
					.toString(comment.Likes_Count));
			_txtDate.setText(comment.Date_String);
			// The edit controls are set for the new comment: a reused row may have shown another's.
			_editParent.setVisibility(_isOnEdit && canEdit() ? View.VISIBLE : View.GONE);
			
			// The old body view is removed and both references are cleared. Afterwards exactly one
			// of _txtComment or _playerView is non-null.
			_commentContainer.removeAllViews();
			_txtComment = null;
			_playerView = null;	
			
			// Audio comments get a SinglePlayerView wired to the collection's player for this
			// comment. Every other type shows its text in a TextView that copies the user-name
			// layout params and is right-aligned in black.
			if(comment.type == Comment.CommentType.Audio){
				_playerView = new SinglePlayerView(_context);
				_playerView.setPlayer(_playersCollection.getCommentsPlayer(comment));
				_commentContainer.addView(_playerView.getView());
			}else{
				_txtComment = new TextView(_context);
				_txtComment.setLayoutParams(_txtUserName.getLayoutParams());
				_txtComment.setGravity(Gravity.RIGHT);
				_txtComment.setTextColor(Color.BLACK);
				_commentContainer.addView(_txtComment);
				_txtComment.setText(comment.Text);
			}
			
			// Runs last, over the whole row, including the body view just added.
			Farsi.convertViewtoArabic(_view);			
		}
	}
	
	/**
	 * Uses the same login gate as a follow tap. Done toggles according to the comment's isLiked
	 * flag. Loading registers this cell as a secret-value listener. Any other status opens
	 * LoginFragment when the context is a HeaderedActivity.
	 */
	public void likeUnLike(){
		if (UserManager.defaultManager == null) {
			UserManager.defaultManager = new UserManager(new ConnectionsManager());
		}

		// user is logged in
		if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
			if (_commentMgr.getAudio() != null && !_commentMgr.getAudio().isLiked())
				_commentMgr.like();
			else if (_commentMgr.getAudio() != null
					&& _commentMgr.getAudio().isLiked())
				_commentMgr.unlike();
		}
		else if (UserManager.defaultManager.getStatus() == SecretValueStatus.Loading) {
			UserManager.defaultManager.addSecretValueListener(this);
		}
		// no user: ask to log in
		else {
			if (_context instanceof HeaderedActivity) {
				 ((HeaderedActivity) _context).addContentFragment(
							new LoginFragment(), true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == _btnLike.getId()) {
			if (_commentMgr != null) {
				likeUnLike();
			}
		}else if(v.getId() == _imgRemove.getId()){
			// Sends a delete for the bound comment; results arrive through deleteIsLoadingChanged
			// and deleteSucceeded.
			_commentMgr.delete();
		}
	}

	@Override
	public void likeIsLoadingChanged(boolean value) {
		if (value) {
			_progressLike.setVisibility(View.VISIBLE);
			_btnLike.setVisibility(View.INVISIBLE);
		} else {
			_progressLike.setVisibility(View.GONE);
			_btnLike.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The count is changed locally rather than reloaded: liking at 4 gives 5, and unliking at 5
	 * gives 4. The Comment object itself is changed, so the new count stays when the same comment
	 * is bound again.
	 */
	@Override
	public void likeChanged(boolean value) {
		if (value) {
			_btnLike.setBackgroundResource(R.drawable.ic_player_liked);
			_commentMgr.getAudio().Likes_Count ++;
			_txtLikesCounter.setText(Integer.toString(_commentMgr.getAudio().Likes_Count));
		} else {
			_btnLike.setBackgroundResource(R.drawable.ic_player_like);
			_commentMgr.getAudio().Likes_Count --;
			_txtLikesCounter.setText(Integer.toString(_commentMgr.getAudio().Likes_Count));
		}
	}

	@Override
	public void likeFailed(Exception ex) {
	}

	/**
	 * INVISIBLE keeps the remove icon's space while the spinner shows; GONE removes the spinner
	 * afterwards.
	 */
	@Override
	public void deleteIsLoadingChanged(boolean value) {
		if(value){
			_progressRemove.setVisibility(View.VISIBLE);
			_imgRemove.setVisibility(View.INVISIBLE);
		}else{
			_progressRemove.setVisibility(View.GONE);
			_imgRemove.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Only an EpisodeFeedCommentsAdapter inside a HeaderedActivity is told to drop the comment;
	 * with any other adapter, or none, the row is left as is.
	 */
	@Override
	public void deleteSucceeded(IDelete deleter) {
		// if in episode feed
		if(_context instanceof HeaderedActivity && getAdapter() != null && getAdapter() instanceof EpisodeFeedCommentsAdapter){
			((EpisodeFeedCommentsAdapter) getAdapter()).removeItem(_commentMgr.getAudio());
		}
	}

	@Override
	public void deleteFailed(Exception ex) {
	}
	
	/**
	 * Adapter that deleteSucceeded removes the comment from; null means the list is not updated on
	 * delete.
	 */
	public CommentsBaseAdapter getAdapter() {
		return _parentAdapter;
	}

	public void setAdapter(CommentsBaseAdapter _parentAdapter) {
		this._parentAdapter = _parentAdapter;
	}
	
	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
	}

	@Override
	public void secretValueSucceeded() {
	}

	@Override
	public void secretValueIsLoading(boolean value) {
	}

	@Override
	public void secretValueFailed(MPCConnection connection) {
	}
	
}
