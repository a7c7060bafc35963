/*
 * Larger header version of ShowCell. It inflates show_fragment_header_cell and adds a description
 * line, reusing all of ShowCell's binding and follow logic.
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

import raldebex.DataTypes.Show;

public class ShowDetailsCell extends ShowCell {

    protected TextView txtDescription;

    public ShowDetailsCell(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View showCell = inflater.inflate(R.layout.show_fragment_header_cell,
                null, false);

        img = (AsyncImageView) showCell.findViewById(R.id.show_img);

        txtFollowersNumber = (TextView) showCell.findViewById(R.id.show_followers_count);
        txtEpisodesNumber = (TextView) showCell.findViewById(R.id.show_episodes_count);
        txtShowName = (TextView) showCell.findViewById(R.id.show_show_name);
        txtCategoryName = (TextView) showCell.findViewById(R.id.show_show_category);
        txtChannelName = (TextView) showCell.findViewById(R.id.show_channel_name);
        btnFollow = (Button)showCell.findViewById(R.id.show_follow_btn);
        btnFollow.setOnClickListener(this);
        followProgress = (ProgressBar)showCell.findViewById(R.id.show_follow_progressbar);
        txtDescription = (TextView)showCell.findViewById(R.id.show_description_txt);
        _view = showCell;

    }

    @Override
    public void setShow(Show s) {
            super.setShow(s);
            txtDescription.setText(s.Description);
            Farsi.convertViewtoArabic(txtDescription);
    }

}
