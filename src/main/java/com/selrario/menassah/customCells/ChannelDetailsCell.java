/*
 * Header version of ChannelCell for a channel's feed page. It inflates a layout that adds a
 * description and reuses all the follow logic of the base class. Only the follow button gets a
 * click listener here, so the logo and the name don't open the channel feed as they do in the
 * search row.
 */
package com.selrario.menassah.customCells;

import Font.Farsi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrario.menassah.R;
import com.selrario.menassah.customviews.AsyncImageView;

import raldebex.DataTypes.Channel;

public class ChannelDetailsCell extends ChannelCell {

	protected TextView txtDescription;

	public ChannelDetailsCell(Context context) {
		super(context);
	}

	/**
	 * Runs from the base constructor, before this class's constructor body. It must assign every
	 * view field the base class uses, including followProgress.
	 */
	public View initViews() {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row = inflater.inflate(R.layout.channel_feed_adapter_header,
				null, false);

		img = (AsyncImageView) row
				.findViewById(R.id.img_ChannelFeedAdapter_header);
		txtChnlName = (TextView) row
				.findViewById(R.id.txtChannelName_ChannelFeedAdapter_header);
		txtNumberPrograms = (TextView) row
				.findViewById(R.id.txtProgramsNumber_ChannelFeedAdapter_header);
		txtFollowersNumber = (TextView) row
				.findViewById(R.id.txt_followerNo_ChannelFeedAdapter_header);
		txtDescription = (TextView) row
				.findViewById(R.id.label_Description_ChannelFeedAdapter_header);
		btnFollow = (Button) row
				.findViewById(R.id.btn_ChannelFollow_ChannelFeedAdapter_header);
		btnFollow.setOnClickListener(this);
		followProgress = (ProgressBar) row.findViewById(R.id.progress_Follow_channelDetails);

		return row;
	}

	/**
	 * The base call binds the shared fields and follow state first. The description is set on
	 * every call, even when the same channel is bound again.
	 */
	public void setChannel(Channel channel) {
		super.setChannel(channel);
		txtDescription.setText(channel.Description);
		Farsi.convertViewtoArabic(txtDescription);
	}
}
