/*
 * Builds and drives one episode row. initViews inflates the layout and caches its widgets, and
 * setEpisode fills them from an Episode held in an EpisodeManager. From then on the row follows
 * that episode through three change listeners, which restyle the download and playlist buttons.
 * Clicks go to onClick, which starts or stops a download, queues or plays the episode in the
 * shared player, or opens a show, channel or episode fragment. setOnEdit toggles the drag and
 * remove icons for list editing and is gated by canEdit, which subclasses may override.
 */
package com.selrario.menassah.customCells;

import Font.Farsi;
import Font.MPCStyles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrario.menassah.ChannelFeedFragment;
import com.selrario.menassah.EpisodeFeedFragment;
import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.Home;
import com.selrario.menassah.R;
import com.selrario.menassah.ShowFeedFragment;
import com.selrario.menassah.customviews.AsyncImageView;
import com.selrario.menassah.customviews.MPCProgressView;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.net.URI;
import java.net.URISyntaxException;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Classes.DownloadsManager;
import raldebex.Managers.Classes.EpisodeManager;
import raldebex.Managers.Interfaces.IProgressListener;

/**
 * The instance is its own listener for clicks and for the bound episode's playlist, download and
 * local-path changes; setEpisode unregisters it from the previous episode before taking a new one.
 */
public class EpisodeCell extends ViewController implements
		View.OnClickListener, Episode.OnIsOnPlaylistChangedListener,
		Episode.OnIsDownloadOnProgressChangedListener,
		Episode.OnLocalPathChangedListener {

	/**
	 * Created lazily by setEpisode and holding the bound episode through getAudio; every click
	 * handler and callback reads the episode from here, so they need setEpisode to have run first.
	 */
	protected EpisodeManager _episodeMgr;
	protected AsyncImageView img;
	protected TextView txtTitle, txtDuration, txtShowName, txtChannelName,
			txtDate, txtPlayCount;
	protected Button btnAddToPlaylist, btnListen, btnDownload;
	protected IProgressListener _downloadProgress;

	/**
	 * Horizontal padding for the show and channel labels, computed once in initViews from the
	 * value 6.
	 */
	int pixels;
	Episode mCurrentEpisode;

	public EpisodeManager getmEpisdeManager() {
		return _episodeMgr;
	}

	protected ImageView _imgDrag;

	public TextView getTxtTitle() {
		return txtTitle;
	}

	protected ImageView _imgRemove;
	protected RelativeLayout _editParent;

	public EpisodeCell(Context context) {
		super(context);
		// initViews reads _context, so it is assigned before the call.
		_context = context;
		initViews();

		txtTitle.setOnClickListener(this);
		txtShowName.setOnClickListener(this);
		txtChannelName.setOnClickListener(this);
		btnAddToPlaylist.setOnClickListener(this);
		btnListen.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		img.setOnClickListener(this);

		// Lets code that holds only the row's View get this controller back through getTag.
		_view.setTag(this);
	}

	public void initViews() {

		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView;

		myView = inflater.inflate(R.layout.main_menu_item_enhanced, null);
		// The cast means the context passed to the constructor must be an Activity.
		pixels = MPCStyles.getmPixeles( (Activity) _context, 6);
		txtTitle = (TextView) myView.findViewById(R.id.title_txt);
		txtDuration = (TextView) myView.findViewById(R.id.duration_txt);
		txtShowName = (TextView) myView.findViewById(R.id.show_name_txt);
		txtChannelName = (TextView) myView.findViewById(R.id.channel_name_txt);
		txtDate = (TextView) myView.findViewById(R.id.time_txt);
		txtPlayCount = (TextView) myView.findViewById(R.id.play_count_txt);
		btnAddToPlaylist = (Button) myView.findViewById(R.id.add_playlist_btn);
		btnListen = (Button) myView.findViewById(R.id.listen_btn);
		btnDownload = (Button) myView.findViewById(R.id.download_btn);
		img = (AsyncImageView) myView.findViewById(R.id.img);
		_imgDrag = (ImageView) myView.findViewById(R.id.img_drag_episodeCell);
		_imgRemove = (ImageView) myView.findViewById(R.id.img_remove_episodeCell);
		_editParent = (RelativeLayout) myView.findViewById(R.id.linear_edit_episodeCell);

		_view = myView;

	}

	public Episode getmCurrentEpisode() {
		return mCurrentEpisode;
	}

	public void setEpisode(Episode episode) {

		if (_episodeMgr == null)
			_episodeMgr = new EpisodeManager(new ConnectionsManager());

		// Binding the episode already held redoes nothing; a null episode only clears the manager,
		// and the views keep their previous contents.
		if (_episodeMgr.getAudio() != episode) {

			// The row leaves its old episode, whose changes must no longer reach it. A row that
			// took that episode since keeps listening.
			Episode old = _episodeMgr.getAudio();
			if (old != null)
				old.removeChangedListener(this);
			_episodeMgr.setAudio(episode);

			if (episode != null) {

				txtTitle.setText(episode.Title);
				// duration is cast to int, then multiplied by 1000 before formatting, so 95 gives
				// stringFromTime(95000), shown in parentheses.
				txtDuration.setText("("
						+ MPCPlayer.stringFromTime((int) episode.duration*1000) + ")");

				if (episode.show != null) {

					txtShowName.setText(episode.show.Name);
					txtShowName.setPadding(pixels, 2, pixels, 2);
					// ARGB hex with alpha 0x40 over black, giving a translucent gray chip behind
					// the label.
					int transGray = Color.parseColor("#40000000");
					Drawable grayDrawable = MPCStyles.getDrawable(_context,
							transGray, transGray);
					txtShowName.setBackgroundDrawable(grayDrawable);
					txtShowName.setVisibility(View.VISIBLE);
				} else {
					// Cleared and made INVISIBLE rather than GONE, so the label still keeps its
					// space in the layout.
					txtShowName.setText("");
					txtShowName.setVisibility(View.INVISIBLE);
				}

				if (episode.channel != null) {
					txtChannelName.setText(episode.channel.Name);
					txtChannelName.setPadding(pixels, 2, pixels, 2);
					int transGray = Color.parseColor("#40000000");
					Drawable grayDrawable = MPCStyles.getDrawable(_context,
							transGray, transGray);
					txtChannelName.setBackgroundDrawable(grayDrawable);
					txtChannelName.setVisibility(View.VISIBLE);
				} else {
					txtChannelName.setText("");
					txtChannelName.setVisibility(View.INVISIBLE);
				}

				txtDate.setText(episode.Date_String);

				txtPlayCount.setText(String.valueOf(episode.Play_Count));

				try {
					// The default image goes in first, so the previous logo is not shown while the
					// new one loads; it stays if Logo_Path does not parse as a URI.
					img.setImageResource(R.drawable.ic_default);
					img.setImageURL(new URI(episode.Logo_Path));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				episode.setOnLocalPathChangedListener(this);
				episode.setOnIsDownloadOnProgressChangedListener(this);
				episode.setOnIsOnPlaylistChangedListener(this);
				// Calling the handlers with the current values makes the buttons match this
				// episode right away, instead of keeping the last episode's state until a change
				// arrives.
				onLocalPathChanged(episode.getLocalPath());
				onIsDownloadOnProgressChanged(episode.isDownloadOnProgress());
				onIsOnPlaylistChanged(episode.isOnPlaylist());
				// Applied to the whole row after all texts are set, so it covers them.
				Farsi.convertViewtoArabic(_view);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Views are told apart by id, so each control's id must differ from the others.
		if (v.getId() == btnDownload.getId()) {
			if (DownloadsManager.sharedManager == null) {
				DownloadsManager.sharedManager = new DownloadsManager(
						new ConnectionsManager());
			}
			// Toggle: stop a running download, otherwise start one with a fresh progress view.
			if (_episodeMgr.getAudio().isDownloadOnProgress()) {
				// close
				DownloadsManager.sharedManager.stopDownload(_episodeMgr
						.getAudio());
				_view.requestLayout();
				_view.invalidate();
			} else {
				// download
				DownloadsManager.sharedManager.download(_episodeMgr.getAudio(),
						new MPCProgressView(_context));
			}
			_view.requestLayout();
		} else if (v.getId() == btnAddToPlaylist.getId()) {
			// add
			if (MPCPlayer.getEpisodesPlayer() != null)
				MPCPlayer.getEpisodesPlayer().add(_episodeMgr.getAudio());
		} else if (v.getId() == btnListen.getId()) {
			// listen
			if (MPCPlayer.getEpisodesPlayer() != null)
				MPCPlayer.getEpisodesPlayer().PlayThis(_episodeMgr.getAudio(),
						false);
		} else if (v.getId() == txtShowName.getId()) {
			// show
			if (_episodeMgr.getAudio() != null
					&& _episodeMgr.getAudio().show != null
					&& this._context instanceof HeaderedActivity) {
				// Opens the show's feed by its ID as a new content fragment.
				ShowFeedFragment fragment = new ShowFeedFragment();
				fragment.setShow(_episodeMgr.getAudio().show.ID);
				( (Home) _context).addContentFragment(
						fragment, true);

			}
		} else if (v.getId() == txtChannelName.getId()) {
			// channel
			if (_episodeMgr.getAudio() != null
					&& _episodeMgr.getAudio().channel != null
					&& this._context instanceof HeaderedActivity) {
				ChannelFeedFragment fragment = new ChannelFeedFragment();
				fragment.setChannel(_episodeMgr.getAudio().channel.ID);
				( (Home) _context).addContentFragment(
						fragment, true);

			}
		} else if (v.getId() == txtTitle.getId() || v.getId() == img.getId()) {
			// episode
			if (_episodeMgr.getAudio() != null
					&& this._context instanceof HeaderedActivity) {
				// The title and the logo both open the episode's own feed.
				EpisodeFeedFragment fragment = new EpisodeFeedFragment();

				fragment.setEpisode(_episodeMgr.getAudio());
				( (HeaderedActivity) _context).addContentFragment(
						fragment, true);

			}
		}
	}

	@Override
	public void onLocalPathChanged(String value) {
		// A local path means the file is on the device, so the button reads Done and is disabled;
		// null restores an enabled Download button.
		if (value != null) {
			btnDownload.setText(_context.getString(R.string.Done));
			MPCStyles.setButtonDisabledStyles(_context, btnDownload);
			btnDownload.setEnabled(false);
		} else if (value == null) {
			btnDownload.setText(_context.getString(R.string.Download));
			btnDownload.setEnabled(true);
			MPCStyles.setButtonStyles(_context, btnDownload);
		}
		Farsi.convertViewtoArabic(btnDownload);
	}

	/**
	 * Empties the progress slot on every call so repeated calls never stack progress views; with
	 * value true it needs DownloadsManager.sharedManager to exist.
	 */
	@Override
	public void onIsDownloadOnProgressChanged(boolean value) {

		((LinearLayout) _view.findViewById(R.id.downloadLinear_episodeCell))
				.removeAllViews();

		if (value) {
			// download
			IProgressListener progress = DownloadsManager.sharedManager
					.getProgress(_episodeMgr.getAudio());
			_downloadProgress = progress;

			btnDownload.setText(_context.getString(R.string.stop));
			MPCStyles.setButtonStyles(_context, btnDownload);

			// A View can have only one parent, so the progress view is detached from any row that
			// showed it before being added here.
			if (progress != null && progress.getView().getParent() != null
					&& progress.getView().getParent() instanceof ViewGroup) {
				((ViewGroup) progress.getView().getParent())
						.removeView(progress.getView());
			}
			if (progress != null) {
				((LinearLayout) _view
						.findViewById(R.id.downloadLinear_episodeCell))
						.addView(progress.getView());
			}
		} else if (!value) {

			// Not downloading: the button follows the local path, the same way onLocalPathChanged
			// sets it.
			if (_episodeMgr.getAudio().getLocalPath() != null) {
				btnDownload.setText(_context.getString(R.string.Done));
				MPCStyles.setButtonDisabledStyles(_context, btnDownload);
				btnDownload.setEnabled(false);
			} else if (_episodeMgr.getAudio().getLocalPath() == null) {
				btnDownload.setText(_context.getString(R.string.Download));
				btnDownload.setEnabled(true);
				MPCStyles.setButtonStyles(_context, btnDownload);
			}
		}
		Farsi.convertViewtoArabic(btnDownload);
	}

	@Override
	public void onIsOnPlaylistChanged(boolean value) {
		if (value) {
			// if on playlist
			btnAddToPlaylist
					.setBackgroundResource(R.drawable.lightred_border_background);
		} else {
			// not on playlist
			btnAddToPlaylist
					.setBackgroundResource(R.drawable.red_border_background);
		}
		// Disabled while the episode is on the playlist, so this row cannot add it twice.
		btnAddToPlaylist.setEnabled(!value);
	}

	/**
	 * @return the _isOnEdit
	 */
	public boolean isOnEdit() {
		return _isOnEdit;
	}

	private boolean _isOnEdit;
	public void setOnEdit(boolean _isOnEdit) {
		// Acts only on an actual change of the flag.
		if (this._isOnEdit != _isOnEdit) {
			this._isOnEdit = _isOnEdit;
			//show the drag view
			if (_isOnEdit) {
				
				// canEdit gates only showing the icons; leaving edit mode always hides them and
				// brings the duration back.
				if (canEdit()) {
					_imgDrag.setVisibility(View.VISIBLE);
					_imgRemove.setVisibility(View.VISIBLE);
					((TextView) _editParent.findViewById(R.id.duration_txt))
							.setVisibility(View.INVISIBLE);
				}
			}
			else{
				_imgDrag.setVisibility(View.INVISIBLE);
				_imgRemove.setVisibility(View.INVISIBLE);
				((TextView) _editParent.findViewById(R.id.duration_txt))
				.setVisibility(View.VISIBLE);
				
			}
		}
	}

	/**
	 * Base rows are always editable; EpisodeDetailsCell overrides this.
	 */
	protected boolean canEdit() {
		return true;
	}
}
