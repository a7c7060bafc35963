/*
 * Collects a title, description and tags for a recorded file whose path the caller sets before
 * showing the fragment, then uploads them through RecordedEposideManager with this view's progress
 * widgets. On creation it checks the shared UserManager. When the status is neither Done nor
 * Loading and the host is RecordActivity, it puts a LoginFragment in its place. The send button
 * demands a non-blank title and disables itself once an upload starts. RecordActivity keeps the
 * manager so it can report progress.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.RecordedEposideManager;
import raldebex.Managers.Classes.UserManager;

public class RecordedSendingFragment extends Fragment {

	/**
	 * Path of the audio to upload, passed unchanged to the manager when sending.
	 */
	private String mFilePath ;
	private EditText mTitle;
	private EditText mDescription;
	private EditText mTags;
	
	private ProgressBar mProgressBar;
	private TextView mTextProgress;
	
	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		retreiveAccessToken();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	   // This relies on retreiveAccessToken having created defaultManager in onCreate, which
	   // always runs before onResume.
	   UserManager.defaultManager.getStatus();
		
	}
	
	/**
	 * Lazily creates the shared UserManager, then branches on its status. Done requests the user
	 * data, and Loading does nothing and waits. Any other status inside RecordActivity replaces
	 * the container with a LoginFragment, and Back returns here.
	 */
	public void retreiveAccessToken(){
		 
		 if(UserManager.defaultManager == null )UserManager.defaultManager = new UserManager(new ConnectionsManager());
		 if(UserManager.defaultManager.getStatus() == SecretValueStatus.Done ){
			 //get user data
			 UserManager.defaultManager.getUser();
		 }else  if(UserManager.defaultManager.getStatus() == SecretValueStatus.Loading){
				 //just wait
		 }else if(getActivity() instanceof RecordActivity){
			
 	   		 FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction() ;
  	      	 mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
  	      	 mFragmentTransaction.replace(R.id.mFragmentContainer,new LoginFragment());
  	      	 mFragmentTransaction.addToBackStack("");
  	      	
  	      	 mFragmentTransaction.commit(); 
		 }
	  }
	
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
	        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.send_recorded_eposide_activity_layout, null);
	        mTitle = (EditText)mView.findViewById(R.id.ed_title_send);
	        mDescription = (EditText)mView.findViewById(R.id.ed_description_send);
	        mTags = (EditText)mView.findViewById(R.id.ed_tag_send);
	          
	        
	        mProgressBar = (ProgressBar)mView.findViewById(R.id.pb_send_record);
	        // The progress bar starts hidden; the upload manager receives it together with the
	        // progress label.
	        mProgressBar.setVisibility(View.GONE);
	        mTextProgress = (TextView)mView.findViewById(R.id.lbl_send_record);
	        MPCStyles.setInputFilter((EditText)mView.findViewById(R.id.ed_title_send));
	        final Button mButton = (Button)mView.findViewById(R.id.btnSendFile_sends);
 			
	        if(getActivity() instanceof RecordActivity){
	 				mButton.setText(R.string.SendRecorded);
	        }
	        
	 		MPCStyles.setButtonStyles(getActivity(), mButton);
	 		
	 		  mButton.setOnClickListener(new OnClickListener() {
	     			
	     			@Override
	     			public void onClick(View view) {
	     				
	     				// A title of only spaces counts as empty after trim(), so it shows an
	     				// error instead of sending.
	     				if(mTitle.getText().toString().trim().equals("")){
	     					 
	     					mTitle.setError(getResources().getString(R.string.PleaseFillData));
	     					Farsi.convertViewtoArabic(mTitle);
	     				}
	     				else{
 	     					// Disabled before the upload starts so repeated taps cannot send the
 	     					// same recording twice. This code never enables it again.
 	     					mButton.setEnabled( false);
	     				  RecordedEposideManager mRecordedEpisodeManager = new RecordedEposideManager(new ConnectionsManager());
	     				 mRecordedEpisodeManager.setParamters(RecordedSendingFragment.this.mTitle.getText().toString(),
	     						 RecordedSendingFragment.this.mDescription.getText().toString(), RecordedSendingFragment.this.mTags.getText().toString(),
	     						 RecordedSendingFragment.this.getmFilePath());
	     				mRecordedEpisodeManager.setmProgressBar(RecordedSendingFragment.this.mProgressBar);
	     				mRecordedEpisodeManager.setmProgressText(RecordedSendingFragment.this.mTextProgress);
 	     				// The cast requires the host to be RecordActivity; the same activity then
 	     				// receives the manager to follow progress.
 	     				mRecordedEpisodeManager.sendRecorded((RecordActivity)getActivity());
	     				// register to be informed on progress
	     				((RecordActivity)getActivity()).setmRecordManger(mRecordedEpisodeManager);
	     		 
	     				}
	     			}
	     		});
	 		
	 		  // The view was inflated without a parent, so full-width, wrap-height parameters are
	 		  // set explicitly.
	 		  LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 		  mView.setLayoutParams(param);
			Farsi.convertViewtoArabic(mView.findViewById(R.id.send_recorded_view));
	 		return mView; 
	 				
		}
	

}
