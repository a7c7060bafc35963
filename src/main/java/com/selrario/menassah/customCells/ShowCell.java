/*
 * Show row that displays a Show's name, category, channel, counts and logo, and toggles following
 * through a ShowManager. A follow tap first checks the shared UserManager's status. If the status
 * is Done, the tap follows or unfollows. If it is Loading, the cell registers for status changes
 * and retries once the status reaches Done. Otherwise it opens a LoginFragment. Follow state
 * changes come back through IFollowListener, which restyles the button and forwards the change to
 * an optional outer listener. initViews sets _view and the child fields, and subclasses may
 * override it with another layout.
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

import com.selrario.menassah.HeaderedActivity;
import com.selrario.menassah.LoginFragment;
import com.selrario.menassah.R;
import com.selrario.menassah.ShowFeedFragment;
import com.selrario.menassah.customviews.AsyncImageView;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.net.URI;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.Show;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.ShowManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.IFollow;
import raldebex.Managers.Interfaces.IFollowListener;
import raldebex.Managers.Interfaces.ISecretValueListener;

public class ShowCell extends ViewController implements IFollowListener,
        android.view.View.OnClickListener, ISecretValueListener {

    /**
     * Created lazily on the first setShow, with this cell as its follow listener.
     */
    protected ShowManager _showMgr;
    protected TextView txtShowName;
    protected TextView txtCategoryName;
    protected TextView txtChannelName;
    protected TextView txtFollowersNumber;
    protected TextView txtEpisodesNumber;
    protected AsyncImageView img;
    protected Button btnFollow;
    protected ProgressBar followProgress;
    private IFollowListener _onFollowChanged;

    /**
     * The constructor relies on initViews to assign _view, so any override must assign it too.
     */
    public ShowCell(Context context) {
        super(context);
        initViews();
        _view.setFocusable(false);
        _view.setTag(this);
    }

    public void initViews() {

        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View trackView = inflater.inflate(R.layout.program_search_adapter,
                null, false);

        img = (AsyncImageView) trackView.findViewById(R.id.imgProgramAdapter);

        img.setOnClickListener(this);

        txtShowName = (TextView) trackView.findViewById(R.id.txtName_ProgramAdapter);
        txtShowName.setOnClickListener(this);
        txtCategoryName = (TextView) trackView
                .findViewById(R.id.txtCatigory_ProgramAdapter);
        txtChannelName = (TextView) trackView
                .findViewById(R.id.txtChannel_ProgramAdapter);
        btnFollow = (Button) trackView
                .findViewById(R.id.btnFollow_ProgramAdapter);
        btnFollow.setOnClickListener(this);

        txtFollowersNumber = (TextView) trackView
                .findViewById(R.id.txtFollowerNumber_ProgramAdapter);
        txtEpisodesNumber = (TextView) trackView
                .findViewById(R.id.txtEpisodeNumber_ProgramAdapter);
        followProgress = (ProgressBar) trackView
                .findViewById(R.id.progBar_programSearchAdapter);

        _view = trackView;
    }

    public Show getShow() {
        return _showMgr == null ? null : _showMgr.getShow();
    }

    /**
     * Text and image are rebound only for a different Show instance. A null category or channel
     * leaves whatever text the view already had. The follow button is resynced on every call, even
     * for the same show. The default image is set before the URL load, so a bad Logo_Path that
     * throws still leaves the default showing.
     */
    public void setShow(Show s) {

        if (_showMgr == null) {
            _showMgr = new ShowManager(new ConnectionsManager());

            _showMgr.setFollowListener(this);
        }

        if (_showMgr.getShow() != s) {
            _showMgr.setShow(s);
            txtShowName.setText(s.Name);
            if (s.category != null)
                txtCategoryName.setText(s.category.Name);
            if (s.channel != null)
                txtChannelName.setText(s.channel.Name);
            txtFollowersNumber.setText(Integer.toString(s.FollowCount));
            txtEpisodesNumber.setText(Integer.toString(s.episodesCount));

            try {
                img.setImageResource(R.drawable.ic_default);
                img.setImageURL(new URI(s.Logo_Path));
            } catch (Exception e) {
            }
        }
        followChanged(_showMgr, s.isFollowed);

        Farsi.convertViewtoArabic(_view);
    }

    @Override
    public void followIsLoadingChanged(boolean isLoading) {
        if (isLoading) {
            followProgress.setVisibility(View.VISIBLE);
            btnFollow.setVisibility(View.INVISIBLE);
        } else {
            followProgress.setVisibility(View.GONE);
            btnFollow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void followChanged(IFollow follower, boolean isFollowing) {
        if (isFollowing) {
            btnFollow.setText(_context.getString(R.string.Unfollow));
            MPCStyles.setButtonDisabledStyles(_context, btnFollow);

        } else {
            btnFollow.setText(_context.getString(R.string.Follow));
            MPCStyles.setButtonStyles(_context, btnFollow);
        }

        Farsi.convertViewtoArabic(btnFollow);


        if (getOnFollowChangedListener() != null)
            getOnFollowChangedListener().followChanged(_showMgr, isFollowing);
    }

    @Override
    public void followFailed(Exception error) {

    }

    /**
     * The shared UserManager is created on first use if it is absent. A null Show does nothing,
     * even when the status is Done.
     */
    public void followUnfollow() {
        if (UserManager.defaultManager == null)
            UserManager.defaultManager = new UserManager(
                    new ConnectionsManager());

        if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
            if (_showMgr.getShow() != null && !_showMgr.getShow().isFollowed)
                _showMgr.follow();
            else if (_showMgr.getShow() != null
                    && _showMgr.getShow().isFollowed)
                _showMgr.unfollow();
        } else if (UserManager.defaultManager.getStatus() == SecretValueStatus.Loading) {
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
            if (_showMgr != null)
                followUnfollow();
        } else if (v.getId() == txtShowName.getId() || v.getId() == img.getId()) {
            ShowFeedFragment mShowFeedFragment = new ShowFeedFragment();
            mShowFeedFragment.setShow(getShow().ID);
            ((HeaderedActivity) _context).addContentFragment(mShowFeedFragment,
                    true);
        }

    }

    @Override
    public void secretValueFailed(MPCConnection connection) {

    }

    @Override
    public void secretValueIsLoading(boolean isLoading) {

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

    public IFollowListener getOnFollowChangedListener() {
        return _onFollowChanged;
    }

    public void setOnFollowChangedListener(IFollowListener _onFollowChanged) {
        this._onFollowChanged = _onFollowChanged;
    }

}
