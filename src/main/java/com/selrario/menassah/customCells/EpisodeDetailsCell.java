/*
 * Extends the episode row into a detail view with a description, a like button and count, a share
 * button and a remove icon. It also reacts to like, delete and user-status callbacks. setEpisode
 * lets the base class bind the shared fields, then makes this cell the EpisodeManager's like and
 * delete listener. Liking depends on UserManager's status: likeUnLike toggles the like, waits for
 * the status through the secret-value callbacks, or opens LoginFragment. Editing here only
 * removes, and only for the episode's own user.
 */
package com.selrario.menassah.customCells;

import Font.Farsi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrario.menassah.Dialogs.ShareIntentCaller;
import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.LoginFragment;
import com.selrario.menassah.R;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.Episode;
import raldebex.DataTypes.User;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.IDelete;
import raldebex.Managers.Interfaces.IDeleteListener;
import raldebex.Managers.Interfaces.ILikeListener;
import raldebex.Managers.Interfaces.ISecretValueListener;

public class EpisodeDetailsCell extends EpisodeCell implements ILikeListener,
		ISecretValueListener, IDeleteListener {

	protected TextView txtDescription;
	protected ImageButton btnLike;
	protected TextView txtLikesCount;
	protected ProgressBar progressLike;
	protected ProgressBar progressDelete;
	protected ImageView mBtnShare;

	public EpisodeDetailsCell(Context context) {
		super(context);

		txtShowName.setOnClickListener(this);
		txtChannelName.setOnClickListener(this);
		_imgRemove.setOnClickListener(this);

		// Details allow removal only, so the drag handle is taken out of the edit area.
		_editParent.removeView(_imgDrag);
	}

	public void setEpisode(Episode episode) {

		// The base binding may skip an unchanged episode, but the lines below run on every call
		// and need a non-null episode.
		super.setEpisode(episode);

		episode.setOnLikeChangedLisetener(this);

		((View) txtDescription.getParent()).setVisibility(View.VISIBLE);
		this.txtDescription.setText(episode.Description);
		this.txtLikesCount.setText(Integer.toString(episode.Likes_Count));
		Farsi.convertViewtoArabic( this.txtDescription);

		_episodeMgr.setLikeListener(this);
		_episodeMgr.setDeleteListener(this);

		// The like icon starts from the episode's current liked state.
		boolean value = _episodeMgr.getAudio().isLiked();

		if (value) {
			btnLike.setImageResource(R.drawable.ic_player_liked);
		} else {
			btnLike.setImageResource(R.drawable.ic_player_like);
		}

	}

	@Override
	public void initViews() {
		// Runs from the EpisodeCell constructor, before this class's constructor body, so these
		// fields must not get initializers, which would reset them afterwards.
		super.initViews();

		this.txtDescription = (TextView) this._view
				.findViewById(R.id.txtDescription_episodeDetails);

		((LinearLayout) this._view.findViewById(R.id.ll_like_container_episode_container))
				.setVisibility(View.VISIBLE);

		this.txtLikesCount = (TextView) this._view
				.findViewById(R.id.txtLikesCount_episodeDetails);
		this.btnLike = (ImageButton) this._view
				.findViewById(R.id.btnLike_episodeDetails);
		this.btnLike.setOnClickListener(this);

		mBtnShare = (ImageView) _view.findViewById( R.id.btn_episodeDetail_share);
		mBtnShare.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reads the bound episode at click time, so it shares whatever is bound then.
				ShareIntentCaller.shareEpisode( _episodeMgr.getAudio());
			}
		});

		this.progressLike = (ProgressBar) this._view
				.findViewById(R.id.progress_like_episodeDetails);
		this.progressDelete = (ProgressBar) this._view
				.findViewById(R.id.progress_delete_episodeDetails);

	}

	protected boolean canEdit() {

		if (UserManager.defaultManager == null) {
			UserManager.defaultManager = new UserManager(
					new ConnectionsManager());
		}
		User user = UserManager.defaultManager.getUser();

		// Editable only when a user is known and matches the episode's user by ID; an episode must
		// be bound.
		if (user != null && super._episodeMgr.getAudio().user != null
				&& super._episodeMgr.getAudio().user.ID == user.ID) {
			return true;
		}

		return false;
	}

	// like / unlike handling
	@Override
	public void likeIsLoadingChanged(boolean value) {
		// Posted with runOnUiThread, so loading updates may come from any thread; the spinner
		// takes the like button's place while loading.
		if (progressLike != null && _context instanceof Activity) {
			if (value) {
				((Activity) _context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressLike.setVisibility(View.VISIBLE);
						btnLike.setVisibility(View.INVISIBLE);
					}
				});
			} else {
				((Activity) _context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressLike.setVisibility(View.GONE);
						btnLike.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	@Override
	public void likeChanged(boolean value) {
		if (progressLike != null || _context instanceof Activity) {
			if (value) {
				btnLike.setImageResource(R.drawable.ic_player_liked);
				// Adjusts the cached count by one instead of refetching it, so 12 becomes 13 on a
				// like and goes back to 12 on an unlike.
				this._episodeMgr.getAudio().Likes_Count++;
				this.txtLikesCount.setText(Integer
						.toString(this._episodeMgr.getAudio().Likes_Count));
			} else {
				btnLike.setImageResource(R.drawable.ic_player_like);
				this._episodeMgr.getAudio().Likes_Count--;
				this.txtLikesCount.setText(Integer
						.toString(this._episodeMgr.getAudio().Likes_Count));
			}
		}
	}

	@Override
	public void likeFailed(Exception ex) {
	}

	public void likeUnLike() {
		if (UserManager.defaultManager == null) {
			UserManager.defaultManager = new UserManager(
					new ConnectionsManager());
		}

		// Done: toggle by isLiked. Loading: register and retry through secretValueStatusChanged.
		// Any other status opens LoginFragment.
		if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
			if (_episodeMgr.getAudio() != null
					&& !_episodeMgr.getAudio().isLiked()) {
				_episodeMgr.like();// like
			} else if (_episodeMgr.getAudio() != null
					&& _episodeMgr.getAudio().isLiked()) {
				_episodeMgr.unlike();// un like
			}
		} else if (UserManager.defaultManager.getStatus() == SecretValueStatus.Loading) {
			UserManager.defaultManager.addSecretValueListener(this);
		} else {
			if (this._context instanceof HeaderedActivity) {
				( (HeaderedActivity) _context)
						.addContentFragment(
								new LoginFragment(), true);

			}

		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the shared controls first; only the like and remove ids are
		// handled here.
		super.onClick(v);

		if (v.getId() == btnLike.getId()) {
			// like unlike
			if (_episodeMgr != null) {
				likeUnLike();
			}
		}
		// REMOVE OPTION
		else if (v.getId() == _imgRemove.getId()) {
			_episodeMgr.delete();
		}

	}

	/**
	 * ///// SECRET DELEGATION
	 */
	public void secretValueStatusChanged(SecretValueStatus status) {
		// Retries once the status changes; a status other than Done or Loading leads to the login
		// screen.
		likeUnLike();
	};

	public void secretValueIsLoading(boolean value) {
	};

	public void secretValueSucceeded() {
	};

	public void secretValueFailed(MPCConnection con) {
	};

	// /// DELETE DELEGATIONS
	@Override
	public void deleteIsLoadingChanged(boolean value) {
		if (value) {
			progressDelete.setVisibility(View.VISIBLE);
			_imgRemove.setVisibility(View.INVISIBLE);
		} else {
			progressDelete.setVisibility(View.GONE);
			_imgRemove.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void deleteFailed(Exception ex) {
	}

	@Override
	public void deleteSucceeded(IDelete sender) {
		// After deletion, the detail screen is closed with a back press.
		if (this._context instanceof HeaderedActivity) {
			((HeaderedActivity) _context).onBackPressed();
		}
	}
}
