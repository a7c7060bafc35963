/*
 * Runs a record screen where tapping the mic area or the record button toggles audio capture into
 * a timestamped .3gp file, with a five-minute countdown that stops the recording on its own. After
 * a stop, the replay and send buttons appear. Replay builds a player over the recorded path and
 * shows it in a container. Send either opens a form fragment (inside RecordActivity) or uploads
 * the file as a comment (inside CommentActivity). The startRecording flag decides whether a click
 * starts or stops, and every new or stopped recorder is handed to RecordActivity so the host sees
 * the current file.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrario.menassah.customviews.SinglePlayerView;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.player.MPCPlayer.PlayerState;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import raldebex.DataTypes.Episode;
import raldebex.Managers.Classes.RecordedEposideManager;

import recordTest.AudioRecorder;

public class RecordFragment extends Fragment implements OnClickListener {
	RelativeLayout mMic;
	Button mRecordButton , mReplayButton ,  mSendButton ;
	/**
	 * True between a successful start and the next stop; onClick reads it to choose between
	 * starting and stopping.
	 */
	boolean startRecording = false;
	MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Replaced by a new instance on every start, so its path always names the latest recording
	 * that replay and send use.
	 */
	AudioRecorder mRecorder;
	 TextView mTimer;
	 CountDownTimer mCountTimer;
	View mView ;
	AlertDialog malert;
	MPCPlayer mCurrentPlayer;
	LinearLayout mbuttonsContainer; 
	LinearLayout mPlayerContainer;
	SinglePlayerView mPlayerViewController;
	
	
	LinearLayout mRecordedFilePlayer;
	boolean recordernotrelaesed = false;
	 /**
	  * Episode id the recording is attached to when sent as a comment; it must be set before the
	  * send button is used inside CommentActivity.
	  */
	 protected int mEpisodeIDComment;

     public int getmEpisodeIDComment() {
		return mEpisodeIDComment;
	}
	public void setmEpisodeIDComment(int mEpisodeIDComment) {
		this.mEpisodeIDComment = mEpisodeIDComment;
	}
	protected String mEpisodeTitleComment;

     /**
      * Episode Title used For Comments ONLY
      */
     public String getmEpisodeTitleComment() {
         return mEpisodeTitleComment;
     }
     public void setmEpisodeTitleComment(String mEpisodeTitleComment) {
         this.mEpisodeTitleComment = mEpisodeTitleComment;
     }
 	
	public boolean isStartRecording() {
		return startRecording;
	}


	public void setStartRecording(boolean startRecording) {
		this.startRecording = startRecording;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.record_new_header, null);
 
        
		mMic = (RelativeLayout)mView.findViewById(R.id.rl_mic_image);
		
		mRecordButton = (Button)mView.findViewById(R.id.btnStartStopRecord_recordNew);
		mReplayButton = (Button)mView.findViewById(R.id.btnListen_recordNew);
		mSendButton   = (Button)mView.findViewById(R.id.btnSendFile_recordNew);
		
		
		MPCStyles.setButtonStyles(getActivity(), mReplayButton);
		MPCStyles.setButtonStyles(getActivity(), mSendButton);
		
		
 
		mbuttonsContainer= (LinearLayout)mView.findViewById(R.id.ll_player_button_container);
		mPlayerContainer = (LinearLayout)mView.findViewById(R.id.ll_record_player_container);
		
	
		
		mTimer = (TextView)mView.findViewById(R.id.txtTime_recordNew);
		
	
		
		// A recorder that is already present means the fragment outlived its view, for example
		// after returning from the back stack, so a recording exists and its replay and send
		// buttons are shown again.
		if(mRecorder == null )mRecorder = new AudioRecorder();
		else{
			mbuttonsContainer.setVisibility(View.VISIBLE);
		}
		
		
	// Only RecordActivity is told about the recorder; other hosts keep no reference to it.
	if(getActivity() instanceof RecordActivity){
			((RecordActivity)getActivity()).setmRecorder(mRecorder);
			
			 InputMethodManager mmnanger = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			 mmnanger.hideSoftInputFromInputMethod(mRecordButton.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
 
		}
		mMic.setOnClickListener(this);
		mRecordButton.setOnClickListener(this);
		mReplayButton.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		
		// One player view controller lives for the whole fragment and is reused by every replay.
		mPlayerViewController = new SinglePlayerView(getActivity());
	  
        Farsi.convertViewtoArabic(mView.findViewById(R.id.record_activity_view));

 		return mView;
	}
		
	 

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.rl_mic_image:
		case R.id.btnStartStopRecord_recordNew:
			
			// Any episode or comment playback is paused before the toggle, so playback never
			// overlaps recording or the next replay.
			if(MPCPlayer.getEpisodesPlayer().getState() == PlayerState.Playing ){
			    MPCPlayer.getEpisodesPlayer().pause();
            }
            if((MPCPlayer.getmCommentPlayer()!= null )&&( MPCPlayer.getmCommentPlayer().getState() ==  PlayerState.Playing) ) {
                MPCPlayer.getmCommentPlayer().pause();
            }

			if(!isStartRecording()){
			 //Start Recording 
			 startRecording();
			}else{
				//Stop Recording
				stopRecording();
			}
			break ;
		case R.id.btnSendFile_recordNew:
 			// Which send path runs depends on the host activity; in any other activity the button
 			// does nothing.
 			if(getActivity() instanceof RecordActivity)showsendActivity();
            else if(getActivity() instanceof CommentActivity)  sendComment();
 			break ;
		case R.id.btnListen_recordNew:
			ReplayRecordedHandler();
			break ;
		default:
			break ;
 			
		}
	}
	/**
	 * Builds an upload manager from the comment episode id, the current recording path and this
	 * view's progress widgets. It then starts the comment upload and stores the manager on
	 * CommentActivity, which is the only host this is called from.
	 */
	private void sendComment(){
        RecordedEposideManager mRecordedEpisodeManager = new RecordedEposideManager(new ConnectionsManager());
        mRecordedEpisodeManager.setmEpisodeID(String.valueOf(RecordFragment.this.getmEpisodeIDComment()));
        ProgressBar mProgressBar = (ProgressBar)mView.findViewById(R.id.pb_send_comment_recorded);
        mRecordedEpisodeManager.setmFilePath(mRecorder.path);
        mRecordedEpisodeManager.setmProgressBar(mProgressBar);
        mRecordedEpisodeManager.setmProgressText((TextView)mView.findViewById(R.id.lbl_commentsent));
        mRecordedEpisodeManager.sendEpisodeComment((CommentActivity)getActivity());
        ((CommentActivity)getActivity()).setmManager(mRecordedEpisodeManager);
    }
	/**
	 * Replaces the shared container with the sending form, carrying the recording path. The
	 * back-stack entry lets Back return here, where the retained recorder brings back the replay
	 * and send buttons.
	 */
	private void showsendActivity(){
		 FragmentManager mFragemntManager = getActivity().getSupportFragmentManager();
		 FragmentTransaction mFragmentTransaction = mFragemntManager.beginTransaction() ;
		 RecordedSendingFragment mSendFragment = new RecordedSendingFragment();
		 String mPath = mRecorder.path ;
		 mSendFragment.setmFilePath(mPath);
		 mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
	 	 mFragmentTransaction.replace(R.id.mFragmentContainer,mSendFragment);
	 	 mFragmentTransaction.addToBackStack("");
		 mFragmentTransaction.commit();
		 
	 
	}
	private void ReplayRecordedHandler(){
		// Stops the previous replay first, so only one player of the recording runs at a time.
		if(mPlayerViewController.getPlayer() != null )mPlayerViewController.getPlayer().stopPlaying();
    	MPCPlayer mMPCPlayer = new MPCPlayer();
        Episode mEpisode = new Episode();
        // The recording is wrapped in a plain Episode that only carries its local path, so the
        // standard player can play it.
        mEpisode.setLocalPath(mRecorder.path,false);
        mMPCPlayer.PlayThis(mEpisode,false);
        
        // The container is cleared before adding, so repeated replays never stack several player
        // views.
        if(mPlayerContainer.getChildCount()!= 0 ) mPlayerContainer.removeAllViews();
        	
        	mPlayerViewController.setPlayer(mMPCPlayer);
        	View mViewToadd;
        	mViewToadd = mPlayerViewController.getView();
        	((TextView) mViewToadd.findViewById(R.id.txtDuration_singlePlayer)).setTextColor(this.getResources().getColorStateList(R.color.WHITE));
        	((TextView) mViewToadd.findViewById(R.id.txtProgress_singlePlayer)).setTextColor(this.getResources().getColorStateList(R.color.WHITE));
        	mPlayerContainer.addView(mViewToadd);
	}
	/**
	 * Shows a one-button alert with the message in a custom layout. The button is looked up only
	 * after show(), and it is styled only when that lookup returns one.
	 */
	private void showAlertDialog(Context context ,String mComingMessage ){
		 malert = new AlertDialog.Builder(context).create();
		 View view = malert.getLayoutInflater().inflate(R.layout.alert_layout, null);
		 TextView txt =(TextView) view.findViewById(R.id.text_alertLayout);
		 
		 malert.setView(view);
		 txt.setText(mComingMessage);
		 malert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			       }
			});
		 malert.show() ;
		 Farsi.convertViewtoArabic(view);
		 Button tempButton = malert.getButton(AlertDialog.BUTTON_POSITIVE);
   		 if(tempButton != null){
   			Farsi.convertViewtoArabic(tempButton);
   			MPCStyles.setButtonStyles(context, tempButton);
   		 }
	}
	/**
	 * The flag is set before anything can fail; the catch block resets it, so a failed start
	 * leaves the button in its ready-to-record state.
	 */
	private void startRecording(){
		setStartRecording(true) ;
		try {
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String currentDateandTime = sdf.format(new Date());
		    
			// With external storage mounted the file goes under a menassah folder there; otherwise
			// it goes into the app cache directory. Either name carries a date and time stamp, so
			// each start gets a new file.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				mRecorder= new AudioRecorder(Environment.getExternalStorageDirectory().getAbsolutePath() +"/menassah/menassah"+currentDateandTime+".3gp");
			}else{ 
				mRecorder = new AudioRecorder(getActivity().getCacheDir().getPath() +"/menassah"+currentDateandTime+".3gp");
					}
					
 
				
		 mRecorder.start();
		 startCountDown(mTimer);
		  // Leftover replay controls from an earlier take are hidden and detached, since they no
		  // longer match the file being recorded.
		  if(mbuttonsContainer.getVisibility() == View.VISIBLE ) mbuttonsContainer.setVisibility(View.GONE);
		  if(mPlayerContainer.getChildCount()> 0 ){
			  mPlayerViewController.setPlayer(null);
			  mPlayerContainer.removeAllViews();
		  }
		  
		  if(getActivity() instanceof RecordActivity)((RecordActivity)getActivity()).setmRecorder(mRecorder);
  
		} catch (IOException e) {
			// Nothing records, so the button stays ready to start.
			setStartRecording(false);
			return;
		}
		// Reached only when no IOException occurred, so the label switches to stop only for a
		// recording that actually started.
		mRecordButton.setText(R.string.recordstop);
		Farsi.convertViewtoArabic(mRecordButton);
	}
	
	
	private void startCountDown(final TextView mTimerWatch){
		// 300000 ms with 1000 ms ticks gives a five-minute cap that updates once per second.
		mCountTimer = new CountDownTimer(300000,1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Example: millisUntilFinished 125000 gives minutes 2 and seconds (125000 % 60000)
				// / 1000 = 5, displayed as "02:05". The fixed leading "0" fits because minutes
				// never exceed 5.
				long minutes = millisUntilFinished / (60 * 1000);
				long seconds = (millisUntilFinished % (60 * 1000)) / 1000;
				RecordFragment.this.mTimer.setText("0"+minutes + ":" + (String.valueOf(seconds).length()<2?"0"+String.valueOf(seconds):String.valueOf(seconds)));

				
			}
			
			@Override
			public void onFinish() {
			// The cap reached works like a stop tap: the same stop path runs, then the display is
			// pinned to zero.
			stopRecording();
			mTimerWatch.setText("00:00");
			}
		};
		mCountTimer.start();
	}
	private void stopCountDown(){
		mCountTimer.cancel();
	}

	private void stopRecording() {
		// Cleared first, so the next click starts a new recording even if stopping the recorder
		// throws.
		setStartRecording(false) ;
	try {	mRecorder.stop();
		stopCountDown();
	 		    } catch (IOException e) {
		}
		
		// Only the first stop after a start changes the buttons: it reveals them, looks them up
		// again and reattaches this fragment as their listener. Inside RecordActivity it also
		// relabels send for a recorded episode.
		if(mbuttonsContainer.getVisibility()!= View.VISIBLE) {
			
			mbuttonsContainer.setVisibility(View.VISIBLE);
	        mReplayButton = (Button)mView.findViewById(R.id.btnListen_recordNew);
	        mSendButton = (Button)mView.findViewById(R.id.btnSendFile_recordNew);
		if(getActivity() instanceof RecordActivity){
			mSendButton.setText(R.string.SendRecorded);
			Farsi.convertViewtoArabic(mSendButton);
		}
	        mReplayButton.setOnClickListener(this);
	        mSendButton.setOnClickListener(this);
			
		}
		// Passes the stopped recorder back to RecordActivity so the host holds the finished file.
		if(getActivity() instanceof RecordActivity)((RecordActivity)getActivity()).setmRecorder(mRecorder);
		 
		// The button returns to its record label, matching the cleared flag.
		mRecordButton.setText(R.string.record);
		Farsi.convertViewtoArabic(mRecordButton);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A recording still running is stopped with its countdown, so neither outlives the screen.
		if (isStartRecording()) {
			// The countdown is cancelled first, so it cannot later call stopRecording on a
			// fragment that is being destroyed.
			stopCountDown();
			try {
				mRecorder.stop();
			} catch (IOException e) {
			}
		}
		// The player is detached from the view controller before the fragment's own MediaPlayer is
		// released and the recorder reference dropped.
		mPlayerViewController.setPlayer(null);
		mPlayer.release();
		mPlayer = null ;
		mRecorder = null;
	}
}
