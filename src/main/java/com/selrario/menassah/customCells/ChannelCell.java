/*
 * Binds a Channel to an inflated list row and turns taps on its follow button into follow or
 * unfollow requests. setChannel creates one ChannelManager per cell on first use and registers the
 * cell as its follow listener. It redraws the row's text and logo only when a different Channel
 * object is bound. Follow state comes back through followChanged and followIsLoadingChanged, which
 * restyle the button or swap it with a progress bar, then pass the change on to an optional
 * outside listener. A follow tap checks the shared UserManager status first: Done acts at once,
 * Loading registers the cell as a listener, and any other status opens a login fragment.
 */
package com.selrario.menassah.customCells;

import Font.Farsi;
import Font.MPCStyles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrario.menassah.ChannelFeedFragment;
import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.LoginFragment;
import com.selrario.menassah.R;
import com.selrario.menassah.customviews.AsyncImageView;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.net.URI;
import java.net.URISyntaxException;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.Channel;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.ChannelManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.IFollow;
import raldebex.Managers.Interfaces.IFollowListener;
import raldebex.Managers.Interfaces.ISecretValueListener;

public class ChannelCell extends ViewController implements View.OnClickListener,
		IFollowListener, ISecretValueListener {

	protected AsyncImageView img;
	protected TextView txtChnlName;
	protected TextView txtNumberPrograms;
	protected Button btnFollow;
	protected TextView txtFollowersNumber;
	protected ProgressBar followProgress;
	protected ChannelManager _channelMgr;

	/**
	 * initViews is overridable and is called here, so a subclass's version runs before that
	 * subclass's constructor body. The row is tagged with this cell so an adapter can get the cell
	 * back from a recycled view.
	 */
	public ChannelCell(Context context) {
		super(context);
		_view = initViews();
		_view.setFocusable(false);
		_view.setTag(this);
	}

	/**
	 * Inflates the search row and sends taps on the logo, the name and the follow button to
	 * onClick; the logo and the name open the channel feed.
	 */
	public View initViews() {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row = inflater.inflate(R.layout.channel_search_adapter, null);
		img = (AsyncImageView) row.findViewById(R.id.imgChannelAdapter);
		img.setOnClickListener(this);
		txtChnlName = (TextView) row.findViewById(R.id.LabelChannelName_channelAdapter);
		txtChnlName.setOnClickListener(this);
		txtNumberPrograms = (TextView) row
				.findViewById(R.id.txtNumberInChannel_channelAdapter);
		btnFollow = (Button) row.findViewById(R.id.bFollow_ChnlAdapter);
		btnFollow.setOnClickListener(this);
		txtFollowersNumber = (TextView) row.findViewById(R.id.txtFollowerNumber);
		followProgress = (ProgressBar) row.findViewById(R.id.progBar_channelSearchAdapter);
		
		return row;
	}

	/**
	 * Requires a non-null channel. The check uses object identity, not equals, so rebinding the
	 * same object only refreshes follow state. The logo is reset to the default drawable before
	 * the new URL is set, so the previous channel's image is replaced at once. A malformed
	 * Logo_Path is caught and leaves the default image.
	 */
	public void setChannel(Channel channel) {
		if (_channelMgr == null) {
			_channelMgr = new ChannelManager(new ConnectionsManager());
			_channelMgr.setFollowListener(this);
		}

		if (_channelMgr.getChannel() != channel) {
			_channelMgr.setChannel(channel);
			
			try {
				img.setImageResource(R.drawable.ic_default);
				img.setImageURL(new URI(channel.Logo_Path));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			txtChnlName.setText(channel.Name);
			txtFollowersNumber.setText(Integer.toString(channel.FollowCount));
			txtNumberPrograms.setText(Integer.toString(channel.ShowsCount));

			Farsi.convertViewtoArabic(_view);
		}
		
		// Runs on every bind, even for the same channel, so the button always matches
		// channel.isFollowed and the outside listener is notified.
		followChanged(_channelMgr, channel.isFollowed);
	}
	
	/**
	 * INVISIBLE keeps the button's space while the spinner shows; GONE removes the spinner once
	 * loading ends.
	 */
	public void followIsLoadingChanged(boolean value) {
		if (value) {
			followProgress.setVisibility(View.VISIBLE);
			btnFollow.setVisibility(View.INVISIBLE);
		} else {
			followProgress.setVisibility(View.GONE);
			btnFollow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A followed channel shows an Unfollow label with the disabled style, and any other channel
	 * shows Follow with the normal style. The label is converted again because its text was just
	 * replaced.
	 */
	public void followChanged(IFollow follow, boolean value) {
		if (value) {
			btnFollow.setText(_context.getString(R.string.Unfollow));
			MPCStyles.setButtonDisabledStyles(_context, btnFollow);
		} else {
			btnFollow.setText(_context.getString(R.string.Follow));
			MPCStyles.setButtonStyles(_context, btnFollow);
		}

		Farsi.convertViewtoArabic(btnFollow);
		
		if (getOnFollowChangedListener() != null)
			getOnFollowChangedListener().followChanged(_channelMgr, value);
	}
	
	public void followFailed(Exception ex) {
		
	}
	
	/**
	 * Creates the shared UserManager on first use. With status Done it toggles according to the
	 * bound channel's isFollowed flag. With Loading it registers this cell, and
	 * secretValueStatusChanged calls back here once the status is Done. With any other status it
	 * opens LoginFragment when the context is a HeaderedActivity, and otherwise does nothing.
	 */
	public void followUnfollow(){
			if (UserManager.defaultManager == null)
				UserManager.defaultManager = new UserManager(new ConnectionsManager());

			if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done){
				if (_channelMgr.getChannel() != null
						&& !_channelMgr.getChannel().isFollowed)
					_channelMgr.follow();
				else if (_channelMgr.getChannel() != null
						&& _channelMgr.getChannel().isFollowed) 					
					_channelMgr.unfollow();
			}else if (UserManager.defaultManager.getStatus() == SecretValueStatus.Loading) {
				UserManager.defaultManager.addSecretValueListener(this);
			} else {
				if (_context instanceof HeaderedActivity) {						
					((HeaderedActivity) _context).addContentFragment(
							new LoginFragment(), true);
				}
			}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnFollow.getId()) {
			// A tap before setChannel finds no manager and is ignored.
			if (_channelMgr != null) {
				followUnfollow();
			}
		}
		else if (v.getId() == txtChnlName.getId()
				|| v.getId() == img.getId()) {
			// Opens the feed for the bound channel's ID on top of the current content.
			ChannelFeedFragment mFragment = new ChannelFeedFragment();
			mFragment.setChannel(_channelMgr.getChannel().ID);
			((HeaderedActivity) _context).addContentFragment(mFragment, true);
		}
	}

	@Override
	public void secretValueStatusChanged(SecretValueStatus status) {
		if (status == SecretValueStatus.Done) {
			followUnfollow();
		}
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

	/**
	 * Optional second listener. It gets every follow change after the cell has restyled itself;
	 * null means no listener.
	 */
	private IFollowListener _onFollowChanged;
	
	public IFollowListener getOnFollowChangedListener() {
		return _onFollowChanged;
	}
	public void setOnFollowChangedListener(IFollowListener _onFollowChanged) {
		this._onFollowChanged = _onFollowChanged;
	}
}
