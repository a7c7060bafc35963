/*
 * Builds and drives the on-screen controls for the shared episodes player: onCreateView inflates
 * the layout, wires every button and registers this fragment as the single listener of
 * MPCPlayer.getEpisodesPlayer() and its playlist. Player and playlist callbacks then refresh the
 * title, artwork, seek bar, play button and like icon. Likes go through an EpisodeManager, and
 * when the user is not signed in they wait on UserManager's status callbacks. Touches on the
 * sliding drawer are mapped by position onto the controls beneath it, and a phone-state listener
 * pauses and resumes playback around calls. The listener references set in onCreateView are
 * cleared again in onDestroyView and onDestroy.
 */
package playerFragment;

import DB.SettingsDB;

import Font.Farsi;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.selrario.menassah.Dialogs.ShareIntentCaller;
import com.selrario.menassah.EpisodeFeedFragment;
import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.Home;
import com.selrario.menassah.LoginFragment;
import com.selrario.menassah.PlayerPlaylistFragment;
import com.selrario.menassah.R;
import com.selrario.menassah.customviews.AsyncImageView;
import com.selrario.menassah.customviews.Flip3dAnimation;
import com.selrario.menassah.player.IMPCPlayerListener;
import com.selrario.menassah.player.IMPCPlaylistListener;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlayer.PlayerState;
import com.selrario.menassah.player.MPCPlaylist;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.net.URI;
import java.net.URISyntaxException;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.AudioBase;
import raldebex.DataTypes.Episode;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.EpisodeManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.ILike;
import raldebex.Managers.Interfaces.ILikeListener;
import raldebex.Managers.Interfaces.ISecretValueListener;

/**
 * One instance receives clicks, touches, player and playlist events, seek bar drags, like results
 * and sign-in status, because it implements every one of these listener interfaces itself.
 */
public class PlayerFragment extends Fragment implements OnClickListener,
		OnTouchListener, IMPCPlayerListener, IMPCPlaylistListener,
		OnSeekBarChangeListener, ILikeListener, ISecretValueListener {

	private RelativeLayout Player_handlerv2;
	/**
	 * The shared episodes player, assigned in onCreateView; every handler below relies on
	 * onCreateView having run first.
	 */
	public MPCPlayer player;
	private RelativeLayout mLikeButtonContainer;
	private RelativeLayout mCommentButtonContainer;
	private RelativeLayout mPlayContainer;
	private LinearLayout mFastBcontainer;
	LinearLayout mFastFContainer;
	CustomSlidingDrawer mDrawer;

	private ImageView btnLike;
	private ImageView btnPlay;
	private ImageButton btnPlaylist;
	private ImageView btnNext;
	private ImageView btnPrevious;
	private ImageView btnComment;
	private ImageView btnShare;
	protected AsyncImageView img;
	private TextView txtTitle;
	private TextView txtProgress;
	private TextView txtDuration;
	private SeekBar seekBar;
	private RelativeLayout mPlayerHandlerContainer;

	private ProgressBar progressLike;
	private ProgressBar prgBar;

	/**
	 * Replaced on each getEpisodeManager call, so it only ever refers to the episode that was
	 * playing at the last call.
	 */
	private EpisodeManager _epMgr;

	/**
	 * Latch for the 15-second position report: true while the current whole second has already
	 * been reported, so repeated progress ticks within that second send one update only.
	 */
	private boolean _updated;

	/**
	 * Holds the EpisodeManager of the like or unlike in flight; likeChanged and likeFailed set it
	 * back to null.
	 */
	protected ILike _likeMgr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.media_playerv2, container, false);

		mPlayerHandlerContainer = (RelativeLayout) view
				.findViewById(R.id.activity_player_handler_parent);

		Player_handlerv2 = (RelativeLayout) view
				.findViewById(R.id.Player_handlerv2);

		// The handle's touches go to onTouch, which routes them to the buttons lying under it.
		Player_handlerv2.setOnTouchListener(this);

		btnPlaylist = (ImageButton) view
				.findViewById(R.id.btnPlaylist_mediaplayer);
		btnPlaylist.setOnClickListener(this);

		btnPlay = (ImageView) view.findViewById(R.id.btnPlay_mediaplayer);
		btnPlay.setOnClickListener(this);

		mPlayContainer = (RelativeLayout) view
				.findViewById(R.id.ll_btnPlay_player);

		btnNext = (ImageView) view.findViewById(R.id.btnFastF_mediaplayer);
		// A press starts fast forward. On release, if fast forwarding is no longer active, the
		// press counts as a tap: it skips to the next playlist item when one exists, or returns to
		// the playlist when playback is outside it.
		btnNext.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					player.startFastForward();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!player.isFastForwarding()) {
						player.stopFastForward();
						if (player.isPlayingFromPlaylist()) {
							if (player.getPlaylist().hasNext())
								player.next();
						} else {
							player.switchBackToPlaylist(true);
						}
					} else {
						player.stopFastForward();
					}
				}
				return true;
			}
		});

		mFastFContainer = (LinearLayout) view
				.findViewById(R.id.ll_btnfastf_player_container);

		btnPrevious = (ImageView) view.findViewById(R.id.btnFastB_mediaplayer);
		// Mirrors the next button: a held press seeks backward, and a tap either restarts the
		// track or steps back.
		btnPrevious.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					player.startFastBackward();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!player.isFastBackward()) {
						player.stopFastBackward();
						if (player.isPlayingFromPlaylist()) {
							// Only the seconds within the current minute are checked. At 63500 ms
							// this gives 63 % 60 = 3, so playback moves to the previous item; at
							// 30000 ms it gives 30, so the track restarts from 0. A position of 62
							// s therefore behaves like one of 2 s.
							if ((player.getProgress() / 1000) % 60 <= 5) {
								if (player.getPlaylist().hasPrevious())
									player.previous();
							} else if ((player.getProgress() / 1000) % 60 > 5) {
								player.seekTo(0);
							}
						} else {
							player.switchBackToPlaylist(true);
						}

					} else {
						player.stopFastBackward();
					}
				}
				return true;
			}
		});

		mFastBcontainer = (LinearLayout) view
				.findViewById(R.id.ll_btnfastb_player_container);

		btnLike = (ImageView) view.findViewById(R.id.btnLike_mediaplayer);
		btnLike.setOnClickListener(this);

		mLikeButtonContainer = (RelativeLayout) view
				.findViewById(R.id.ll_like_container_player);

		btnComment = (ImageView) view.findViewById(R.id.btnComments_mediaplayer);
		btnComment.setOnClickListener(this);
		mCommentButtonContainer = (RelativeLayout) view
				.findViewById(R.id.ll_comment_container_player);
		txtTitle = (TextView) view
				.findViewById(R.id.txtEpisodeName_mediaPlayer);
		txtTitle.setOnClickListener(this);

		txtProgress = (TextView) view
				.findViewById(R.id.txtStartDuration_mediaplayer);

		txtDuration = (TextView) view
				.findViewById(R.id.txtEndDuration_mediaplayer);

		seekBar = (SeekBar) view.findViewById(R.id.seekBar_mediaplayer);
		seekBar.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		// The bar works in percent: playerSetProgress maps the position onto 0–100, and
		// onStopTrackingTouch hands that percent back to the player.
		seekBar.setMax(100);

		prgBar = (ProgressBar) view.findViewById(R.id.progBar_mediaplayer);

		progressLike = (ProgressBar) view.findViewById(R.id.progress_like_player);

		// This fragment becomes the player's listener and the playlist's listener; onDestroyView
		// and onDestroy set both back to null.
		player = MPCPlayer.getEpisodesPlayer();
		player.setPlayerListener(this);
		player.getPlaylist().playlistListener = this;
		player.setAutoUpdateProgress(true);

		btnShare = (ImageView) view.findViewById(R.id.img_share_player);
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty title means nothing is loaded (playlistIndexChanged clears it when no
				// episode is playing), so sharing is skipped.
				if (!"".equals(txtTitle.getText().toString()))
					ShareIntentCaller.showShareDialog(Home.sharedActivity,
							(Episode) player.getNowPlaying(), null);
			}
		});

		img = (AsyncImageView) view.findViewById(R.id.img_mediaplayer);
		img.setOnClickListener(this);

		setPhoneListener();

		Farsi.convertViewtoArabic(view);

		mDrawer = (CustomSlidingDrawer) view.findViewById(R.id.slidermedia);
		// Opening and closing the drawer rotate the arrow, and fill-after keeps it in its end
		// position.
		mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				RelativeLayout mImage = (RelativeLayout) mPlayerHandlerContainer
						.findViewById(R.id.activity_player_arrow);
				Animation mRotateDownAnimation = AnimationUtils.loadAnimation(
						Home.sharedActivity, R.anim.player_up_rotate);
				mRotateDownAnimation.setFillAfter(true);
				mImage.setAnimation(mRotateDownAnimation);
			}
		});
		mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				RelativeLayout mImage = (RelativeLayout) mPlayerHandlerContainer
						.findViewById(R.id.activity_player_arrow);
				Animation mRotateDownAnimation = AnimationUtils.loadAnimation(
						Home.sharedActivity, R.anim.player_down_rotate);
				mRotateDownAnimation.setFillAfter(true);
				mImage.setAnimation(mRotateDownAnimation);
			}
		});

		// The drawer's own touches also go to onTouch, which matches them against the control
		// positions.
		mDrawer.setOnTouchListener(this);
		mDrawer.setmHandle(Player_handlerv2);

		player.updateListener();
		
		return view;
	}

	private void setPhoneListener() {
		// pause playback during calls and resume it once the call ends
		PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				// RINGING falls through to OFFHOOK, so both pause playback. The interrupted flag
				// marks a pause made here, so IDLE resumes only playback this listener paused and
				// never one the user paused.
				case TelephonyManager.CALL_STATE_RINGING:

				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (player.getState() == PlayerState.Playing
							|| player.getState() == PlayerState.Loading) {
						player.pause();
						player.setIsinterepted(true);
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if (player.getState() == PlayerState.Pause
							&& player.isIsinterepted()) {
						player.play();
						player.setIsinterepted(false);
					}
					break;
				default:
					break;
				}
			}
		};
		TelephonyManager mngr = (TelephonyManager) getActivity()
				.getSystemService(Activity.TELEPHONY_SERVICE);
		// Without a telephony service no listener is registered, and calls then do not affect
		// playback.
		if (mngr != null) {
			mngr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	public void onClick(View v) {
		// Play toggles. When starting, the comment player is paused first if it is playing or
		// loading, so only one of the two players runs.
		if (v.getId() == btnPlay.getId()) {
			if (player.getState() == PlayerState.Playing) {
				player.pause();
			} else if (MPCPlayer.getmCommentPlayer() != null) {
				if ((MPCPlayer.getmCommentPlayer().getState() == PlayerState.Playing)
						|| (MPCPlayer.getmCommentPlayer().getState() == PlayerState.Loading)) {
					MPCPlayer.getmCommentPlayer().pause();
					player.play();
				} else {
					player.play();
				}
			} else {
				player.play();
			}
		} else if (v.getId() == btnPlaylist.getId()) {
			if (getActivity() instanceof HeaderedActivity)
				((HeaderedActivity) this.getActivity()).addContentFragment(
						new PlayerPlaylistFragment(), true);
		} else if (v.getId() == txtTitle.getId()
				|| v.getId() == img.getId() || v.getId() == btnComment.getId()) {
			// The title, the artwork and the comment button all open the playing episode's feed.
			// Nothing opens when nothing is playing, or when the fragment tagged CONTENT_FRAGMENT
			// is already an EpisodeFeedFragment.
			Episode e = (Episode) player.getNowPlaying();
			Fragment f = this.getActivity().getSupportFragmentManager()
					.findFragmentByTag("CONTENT_FRAGMENT");
			if (!(f instanceof EpisodeFeedFragment) && (e != null)) {
				if (getActivity() instanceof HeaderedActivity) {
					EpisodeFeedFragment frg = new EpisodeFeedFragment();
					frg.setEpisode(e);
					((HeaderedActivity) this.getActivity())
							.addContentFragment(frg, true);
				}
			}
		} else if (v.getId() == btnLike.getId()) {
			checkLoginAndLike();
		}
	}

	/**
	 * check if we need to show login or if we can like the episode
	 */
	public void checkLoginAndLike() {

		// Created on demand so the status check below always has a manager to ask.
		if (UserManager.defaultManager == null) {
			UserManager.defaultManager = new UserManager(
					new ConnectionsManager());
		}
		// There are three outcomes. Done sends a like or an unlike according to the episode's
		// current state. Loading waits for secretValueStatusChanged. Any other status opens the
		// login screen and waits the same way.
		if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
			Episode e = (Episode) player.getNowPlaying();
			if (e != null) {
				EpisodeManager epMgr = new EpisodeManager(
						new ConnectionsManager());
				// The manager reports back through likeIsLoadingChanged, likeChanged and
				// likeFailed on this fragment.
				epMgr.setLikeListener(PlayerFragment.this);
				epMgr.setAudio(e);
				if (e.isLiked() == false) {
					epMgr.like();
				} else if (e.isLiked() == true) {
					epMgr.unlike();
				}
				_likeMgr = epMgr;
			}
		} else if (UserManager.defaultManager.getStatus() == SecretValueStatus.Loading) {
			UserManager.defaultManager.addSecretValueListener(this);
		} else if (getActivity() instanceof HeaderedActivity) {
			Home mHome = (Home) getActivity();
			mHome.addContentFragment(new LoginFragment(), true);
			UserManager.defaultManager.addSecretValueListener(this);
		}
	}

	@Override
	public void playlistHasNextChanged(boolean hasNext) {
		// While the playlist has items, next stays enabled even when there is no following item,
		// because a held press on it still fast-forwards.
		if (player.getPlaylist().hasItems()) {
			btnNext.setEnabled(true);
		} else {
			btnNext.setEnabled(hasNext);
		}

	}

	@Override
	public void playlistHasItemsChanged(boolean hasItems) {
		if (btnPlay != null)
			btnPlay.setEnabled(hasItems);
		btnLike.setEnabled(hasItems);
		seekBar.setEnabled(hasItems);
	}

	@Override
	public void playlistHasPreviousChanged(boolean hasPrevious) {
		// Same rule as for next: previous stays usable for seeking backward whenever the playlist
		// has items.
		if (player.getPlaylist().hasItems()) {
			btnPrevious.setEnabled(true);
		} else {
			btnPrevious.setEnabled(hasPrevious);
		}
	}

	@Override
	public void playlistIndexChanged(int index) {

		// With an episode, the title, duration, artwork and like icon are refreshed, the drawer is
		// shown briefly, and the index is saved. Without one, the views are reset to empty values.
		Episode e = (Episode) player.getNowPlaying();

		if (e != null) {
			e.setOnLikeChangedLisetener2(this);
			// The show name falls back to a single space when the episode has no show.
			txtTitle.setText(e.Title + " - "
					+ ((e.show == null) ? " " : e.show.Name));
			txtDuration
					.setText(MPCPlayer.stringFromTime((int) e.duration * 1000));
			try {
				// The default image is set first, so the previous artwork does not linger while
				// the new URL loads. A malformed Logo_Path leaves the default image in place.
				img.setImageResource(R.drawable.ic_default);
				img.setImageURL(new URI(e.Logo_Path));
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}

			Flip3dAnimation.applyRotation(img, 0, 90, true);

			if (e.isLiked()) {
				btnLike.setImageResource(R.drawable.ic_player_liked);
			} else {
				btnLike.setImageResource(R.drawable.ic_player_like);
			}

			if (mDrawer != null) {
				// The drawer opens if it is closed and is closed 3000 ms later, whether or not it
				// was already open.
				Handler mHandler = new Handler();
				if (!mDrawer.isOpened()) {
					mDrawer.animateOpen();
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDrawer.animateClose();
					}
				}, 3000);
			}

			// getActivity is null while the fragment is detached, and the index is then not saved.
			if (getActivity() != null) {
				SettingsDB db = new SettingsDB(getActivity());
				db.savePlaylistIndex(index);
			}
		} else {
			txtTitle.setText("");
			txtDuration.setText("00:00");
			txtProgress.setText("00:00");
			btnLike.setImageResource(R.drawable.ic_player_like);
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
		}
		Farsi.convertViewtoArabic(txtTitle);

	}

	@Override
	public void playlistItemAdded(MPCPlaylist playlist, AudioBase item) {
		// Only additions to the player's own playlist flip the playlist button.
		if (playlist == player.getPlaylist()) {
			Flip3dAnimation.applyRotation(btnPlaylist, 0, 90, true);
		}
	}

	@Override
	public void playerStateChanged(PlayerState state) {

		if (state == PlayerState.Playing) {
			btnPlay.setVisibility(View.VISIBLE);
			prgBar.setVisibility(View.INVISIBLE);
			if (btnPlay != null)
				btnPlay.setBackgroundResource(R.drawable.ic_player_pause);
			// A Playing state at 0 whole seconds counts as a track start; resuming at 1 s or later
			// reports no start.
			int secs = player.getProgress() / 1000;
			if (secs == 0) {
				getEpisodeManager().trackStarted();
			}
		} else if (state == PlayerState.Pause) {
			if (btnPlay != null)
				btnPlay.setBackgroundResource(R.drawable.ic_player_play);
			// A pause reports the position in whole seconds.
			int position = player.getProgress() / 1000;
			if (getEpisodeManager() != null)
				getEpisodeManager().trackPaused(position);
		} else if (state == PlayerState.Stopped) {
			if (btnPlay != null) {
				btnPlay.setBackgroundResource(R.drawable.ic_player_play);
				btnPlay.setVisibility(View.VISIBLE);
				prgBar.setVisibility(View.INVISIBLE);
			}
		} else if (state == PlayerState.Loading) {
			btnPlay.setVisibility(View.INVISIBLE);
			prgBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void playerSetProgress(int value) {
		// View updates are posted to the UI thread, and a detached fragment skips them.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String progressString = player.getProgressString();
					txtProgress.setText(progressString);

					float max = player.getDuration();
					// A duration of 0 is not known yet and would divide by zero, so the bar is
					// left unchanged. For example, 45000 of 180000 gives 25.
					if (max > 0) {
						float p = player.getProgress();
						float prog = (p / max) * 100;
						seekBar.setProgress((int) prog);
					}

					// report the position once every 15 seconds of playback
					int posi = player.getProgress() / 1000;
					// Position 0 is excluded, so a fresh track is not reported. At 15 s the first
					// tick reports and sets the latch, and later ticks in the same second are
					// ignored. The first tick at 16 s clears the latch, arming the report for 30
					// s.
					if (posi != 0 && ((posi % 15) == 0)) {
						if (!_updated) {
							if (getEpisodeManager() != null) {
								getEpisodeManager().trackUpdate(posi);
							}
							_updated = true;
						}
					} else
						_updated = false;

				}
			});
		}
	}

	@Override
	public void playerSetBufferingProgress(int value) {
		// The buffering value is passed straight to the secondary progress, on the bar's 0–100
		// scale.
		seekBar.setSecondaryProgress(value);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Progress auto-update is off during a drag and comes back on after the new position has
		// been sent.
		player.setAutoUpdateProgress(false);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int prog = seekBar.getProgress();
		// prog is a percent from 0 to 100, not a time.
		player.setProgress(prog);
		player.setAutoUpdateProgress(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the same two listener references as onDestroyView.
		player.setPlayerListener(null);
		player.getPlaylist().playlistListener = null;
	}

	@Override
	public void likeIsLoadingChanged(boolean value) {
		// While a like request runs, the spinner takes the like button's place.
		if (value) {
			progressLike.setVisibility(View.VISIBLE);
			btnLike.setVisibility(View.INVISIBLE);
		} else {
			progressLike.setVisibility(View.GONE);
			btnLike.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void likeChanged(boolean value) {
		if (value) {
			btnLike.setImageResource(R.drawable.ic_player_liked);
		} else {
			btnLike.setImageResource(R.drawable.ic_player_like);
		}
		// Dropping the manager reference ends the request; the next tap creates a fresh one.
		_likeMgr = null;
	}

	@Override
	public void likeFailed(Exception ex) {
		_likeMgr = null;
	}

	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
		// The like waited for a sign-in: it is sent now.
		if (status == SecretValueStatus.Done)
			checkLoginAndLike();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// forward touches on the drawer to the player controls lying under them

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// With the drawer open, each control's hit rect is tested with the touch y shifted by
			// that rect's top. The first match gets the click or the raw event, and the touch is
			// consumed.
			Rect mRect = new Rect();
			if (mDrawer.isOpened()) {
				mCommentButtonContainer.getHitRect(mRect);
				if (mRect.contains((int) event.getX(),
						(int) (event.getY() - mRect.top))) {
					btnComment.performClick();
					return true;
				}
				mLikeButtonContainer.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()),
						(int) (event.getY() - mRect.top))) {
					btnLike.performClick();
					return true;
				}
				Rect mRect2 = new Rect();
				mFastBcontainer.getHitRect(mRect);
				btnPrevious.getHitRect(mRect2);
				if (mRect.contains((int) (event.getX()),
						(int) (event.getY() - mRect.top))
						|| mRect2.contains((int) (event.getX()),
								(int) (event.getY() - mRect2.top))) {
					// Previous and next get the raw event rather than a click, so their own
					// handlers see ACTION_DOWN and start seeking.
					btnPrevious.dispatchTouchEvent(event);
					return true;
				}
				mPlayContainer.getHitRect(mRect2);
				btnPlay.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()),
						(int) (event.getY() - mRect.top))
						|| mRect2.contains((int) (event.getX()),
								(int) (event.getY() - mRect2.top))) {
					btnPlay.performClick();
					return true;
				}
				btnNext.getHitRect(mRect2);
				mFastFContainer.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()),
						(int) (event.getY() - mRect.top))
						|| mRect2.contains((int) (event.getX()),
								(int) (event.getY() - mRect.top))) {
					btnNext.dispatchTouchEvent(event);
					return true;
				}
				btnPlaylist.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()),
						(int) (event.getY() - mRect.top))) {
					btnPlaylist.performClick();
					return true;
				}
			} else if (!mDrawer.isOpened()) {
				// With the drawer closed, y is measured up from the drawer's bottom (height minus
				// the event's y). Every matching control is triggered, because this branch never
				// returns early.
				int y = mDrawer.getHeight();
				btnComment.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()),
						(int) (y - event.getY())))
					btnComment.performClick();
				mLikeButtonContainer.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()),
						(int) (y - event.getY())))
					btnLike.performClick();
				Rect mRect2 = new Rect();
				mFastBcontainer.getHitRect(mRect);
				btnPrevious.getHitRect(mRect2);
				if (mRect.contains((int) (event.getX()), (int) (y - event.getY()))
						|| mRect2.contains((int) (event.getX()),
								(int) (y - event.getY())))
					btnPrevious.dispatchTouchEvent(event);
				mPlayContainer.getHitRect(mRect2);
				btnPlay.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()), (int) (y - event.getY()))
						|| mRect2.contains((int) (event.getX()),
								(int) (y - event.getY())))
					btnPlay.performClick();
				mFastFContainer.getHitRect(mRect);
				btnNext.getHitRect(mRect2);
				if (mRect.contains((int) (event.getX()), (int) (y - event.getY()))
						|| mRect2.contains((int) (event.getX()),
								(int) (y - event.getY())))
					btnNext.dispatchTouchEvent(event);
				btnPlaylist.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()), (int) (y - event.getY())))
					btnPlaylist.performClick();
			}
		}

		// The release must reach previous and next as well, otherwise their ACTION_UP handlers
		// never stop the seek or perform the tap action.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Rect mRect = new Rect();
			int y = mDrawer.getHeight();
			if (mDrawer.isOpened()) {
				// The same offset as the press, so a release where it pressed is found.
				mFastBcontainer.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()), (int) (event.getY() - mRect.top))) {
					btnPrevious.dispatchTouchEvent(event);
					return true;
				}
				mFastFContainer.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()), (int) (event.getY() - mRect.top))) {
					btnNext.dispatchTouchEvent(event);
					return true;
				}
			} else if (!mDrawer.isOpened()) {
				mFastBcontainer.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()), (int) (y - event.getY()))) {
					btnPrevious.dispatchTouchEvent(event);
					return true;
				}
				mFastFContainer.getHitRect(mRect);
				if (mRect.contains((int) (event.getX()), (int) (y - event.getY()))) {
					btnNext.dispatchTouchEvent(event);
					return true;
				}
			}
		}

		// A touch that hits no control is left unconsumed.
		return false;

	}

	/**
	 * Empty: sign-in progress is acted on only through secretValueStatusChanged.
	 */
	@Override
	public void secretValueSucceeded() {

	}

	@Override
	public void secretValueIsLoading(boolean value) {

	}

	@Override
	public void secretValueFailed(final MPCConnection connection) {

	}

	private EpisodeManager getEpisodeManager() {
		// Each call builds a new EpisodeManager for the playing episode and registers this
		// fragment again as the episode's like listener. It returns null when nothing is playing.
		if (player != null && player.getNowPlaying() != null) {
			Episode e = (Episode) player.getNowPlaying();
			e.setOnLikeChangedLisetener2(PlayerFragment.this);
			_epMgr = new EpisodeManager(new ConnectionsManager());
			_epMgr.setAudio(e);
		} else {
			_epMgr = null;
		}
		return _epMgr;
	}

	@Override
	public void onDestroyView() {
		// The listeners are cleared before the views go away, so later player and playlist
		// callbacks no longer reach this fragment.
		MPCPlayer.getEpisodesPlayer().setPlayerListener(null);
		MPCPlayer.getEpisodesPlayer().getPlaylist().playlistListener = null;
		super.onDestroyView();
	}
}
