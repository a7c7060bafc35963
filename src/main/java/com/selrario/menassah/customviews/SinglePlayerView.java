/*
 * Inflates a compact audio player row, with a play button, loading spinner, seek bar and progress
 * and duration labels, and ties it to one MPCPlayer given through setPlayer. setPlayer stops any
 * previous player and registers this view as the new player's listener and as its playlist's
 * listener; from then on, player callbacks drive the icon, spinner, labels and bar. Before
 * playing, the play button pauses the comment and episodes players held by MPCPlayer, then records
 * this player as the comment player. The seek bar is a 0–100 percentage, and dragging it suspends
 * automatic progress updates until release.
 */
package com.selrario.menassah.customviews;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selrario.menassah.R;
import com.selrario.menassah.customCells.ViewController;
import com.selrario.menassah.player.IMPCPlayerListener;
import com.selrario.menassah.player.IMPCPlaylistListener;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlayer.PlayerState;
import com.selrario.menassah.player.MPCPlaylist;

import raldebex.DataTypes.AudioBase;

public class SinglePlayerView extends ViewController implements OnClickListener, OnSeekBarChangeListener, IMPCPlayerListener, IMPCPlaylistListener {

    protected RelativeLayout _btnPlay;
    protected TextView _txtProgress;
    protected TextView _txtDuration;
    protected SeekBar _seekBar;
    protected ProgressBar _loadingProgress;
    /**
     * Null until setPlayer; the click and seek handlers call getPlayer() directly, so setPlayer
     * must run before the user can touch the view.
     */
    private MPCPlayer _player;


    public SinglePlayerView(Context context) {
        super(context);
        // initViews must run first because it assigns the widget fields used on the next lines.
        _view = initViews();

        _btnPlay.setOnClickListener(this);
        _seekBar.setOnSeekBarChangeListener(this);
        // A max of 100 makes the bar a percentage, the scale both playerSetProgress and
        // onStopTrackingTouch use.
        _seekBar.setMax(100);
    }


    protected View initViews() {
        View v = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_player, null);

        _btnPlay = (RelativeLayout) v.findViewById(R.id.btnPlay_singlePlayer);
        _txtDuration = (TextView) v.findViewById(R.id.txtDuration_singlePlayer);
        _txtProgress = (TextView) v.findViewById(R.id.txtProgress_singlePlayer);
        _seekBar = (SeekBar) v.findViewById(R.id.seekBar_singlePlayer);
        _loadingProgress = (ProgressBar) v.findViewById(R.id.progBar_singlePlayer);

        return v;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the player from pushing position updates, so the thumb is not moved while the user
        // drags it.
        getPlayer().setAutoUpdateProgress(false);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();

        // Passes the thumb's 0–100 position unchanged, then restarts automatic updates.
        getPlayer().setProgress(progress);
        getPlayer().setAutoUpdateProgress(true);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == _btnPlay.getId()){

            if (getPlayer().getState() == PlayerState.Playing){
                getPlayer().pause();
            }else{

                // The comment player, if any, and then the episodes player are each paused when
                // playing or loading, before this player starts.
                if (MPCPlayer.getmCommentPlayer() != null && (MPCPlayer.getmCommentPlayer().getState() == PlayerState.Playing || MPCPlayer.getmCommentPlayer().getState() == PlayerState.Loading)) {
                    MPCPlayer.getmCommentPlayer().pause();
                }
                if (MPCPlayer.getEpisodesPlayer().getState() == PlayerState.Playing || MPCPlayer.getEpisodesPlayer().getState() == PlayerState.Loading) {
                    MPCPlayer.getEpisodesPlayer().pause();
                }
                getPlayer().play();
            }

            // Runs on every button click, including pause, so MPCPlayer's comment player becomes
            // this view's player either way.
            MPCPlayer.setmCommnetPlayer(getPlayer());



        }

    }


    @Override
    public void playerSetBufferingProgress(int value) {
        _seekBar.setSecondaryProgress(value);
    }


    @Override
    public void playerStateChanged(PlayerState state) {

        if (state == PlayerState.Playing){
            _btnPlay.setVisibility(View.VISIBLE);
            _loadingProgress.setVisibility(View.INVISIBLE);

            if (_btnPlay != null) {
                _btnPlay.setBackgroundResource(R.drawable.ic_player_pause);
            }
            // The duration label is filled from the player only while it still reads 00:00,
            // compared case-insensitively, for example after playlistIndexChanged wrote a zero
            // duration.
            if(_txtDuration.getText().toString().equalsIgnoreCase("00:00")){
                _txtDuration.setText(_player.getDurationString());
            }


        }else if (state == PlayerState.Pause){
            if (_btnPlay != null) {
                _btnPlay.setBackgroundResource(R.drawable.ic_player_play);
                _btnPlay.setVisibility(View.VISIBLE);
            }
            _loadingProgress.setVisibility(View.INVISIBLE);
        }else if (state == PlayerState.Stopped){
            if (_btnPlay != null) {
                _btnPlay.setBackgroundResource(R.drawable.ic_player_play);
                _btnPlay.setVisibility(View.VISIBLE);
            }
            _loadingProgress.setVisibility(View.INVISIBLE);
        }else if (state == PlayerState.Loading){
            // Playing, Pause and Stopped make the button visible again.
            _btnPlay.setVisibility(View.INVISIBLE);
            _loadingProgress.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void playerSetProgress(int value) {
        // The update is posted with runOnUiThread and only when the context is an Activity; with
        // any other context it is dropped.
        if (_context != null && _context instanceof  Activity){
            ((Activity)_context).runOnUiThread(new Runnable() {
                public void run() {

                    if (getPlayer() != null){
                        String progressString =  getPlayer().getProgressString();
                        _txtProgress.setText(progressString);

                        float duration = (float)getPlayer().getDuration();

                        if (duration > 0.0f){
                            float progress = (float)getPlayer().getProgress();

                            // Example: progress 45000 of duration 180000 gives 25, a quarter along
                            // the bar; a duration of zero skips the bar but still updates the
                            // label.
                            float pct = (progress / duration) * 100;

                            _seekBar.setProgress((int)pct);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void playlistHasNextChanged(boolean hasNext) {

    }

    @Override
    public void playlistHasItemsChanged(boolean hasItems) {
        if (_btnPlay != null) {
            // An empty playlist disables the play button.
            _btnPlay.setEnabled(hasItems);
        }
    }

    @Override
    public void playlistHasPreviousChanged(boolean hasPrevious) {

    }

    @Override
    public void playlistIndexChanged(int index) {
        AudioBase b = getPlayer().getPlaylist().GetCurrent();
        // The cast applies to b.duration before the multiply, so any fractional part is dropped
        // before scaling by 1000. The progress label resets to the string for zero.
        _txtDuration.setText(MPCPlayer.stringFromTime((int) b.duration * 1000));
        _txtProgress.setText(MPCPlayer.stringFromTime(0));

    }

    @Override
    public void playlistItemAdded(MPCPlaylist playlist, AudioBase item) {

    }

    public MPCPlayer getPlayer() {
        return _player;
    }

    public void setPlayer(MPCPlayer player) {

        // Setting the same player again does nothing; a different one, or null, first stops the
        // old player.
        if (_player != player){

            if (_player != null){
                _player.stopPlaying();
            }

            _player = player;

            if ( _player != null){
                _player.setPlayerListener(this);
                // Assigning the playlist's public field makes this view its listener, replacing
                // any earlier one.
                _player.getPlaylist().playlistListener = this;
                _player.setAutoUpdateProgress(true);
                _player.updateListener();
            }
        }
    }
}
