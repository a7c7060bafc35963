/*
 * Shows the splash screen with the menu and player hidden, then decides where the app goes next. A
 * fade-out starts after five seconds and lasts half a second. When it ends, the listener checks
 * the app version through DeviceManager: a true result replaces the splash with the tutorial,
 * while false removes it, restores the menu and player, and opens the global feed. Either way, the
 * home activity then registers with GCM, handles an incoming URI and shows the menu's search
 * field.
 */
package com.selrario.menassah;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.Managers.Classes.DeviceManager;

public class SplashFragment extends Fragment implements DeviceManager.OnAppVersionUpdatedListener {

    private RelativeLayout mRelativeSplash;

	public SplashFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		((HeaderedActivity)getActivity()).setAllowedToShowMenu(false,false);
		setHasOptionsMenu(false);
		((HeaderedActivity)getActivity()).setShowPlayer(false);


        // A cast to HeaderedActivity is made above, so the host activity must be a
        // HeaderedActivity, and the end listener also requires it to be Home.
        View splashView = inflater.inflate(R.layout.splash, container,false);
        mRelativeSplash = (RelativeLayout) splashView.findViewById(R.id.splashcontiner_splash);

		AnimationSet set;

        set = new AnimationSet(true);

        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        // With a 5000 ms offset and a 500 ms length, the splash stays fully visible for five
        // seconds and has faded after 5.5 seconds.
        fadeOut.setDuration(500);
        fadeOut.setStartOffset(5000);

        set.addAnimation(fadeOut);
        set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {

				// The shared device manager is created here if nothing made it before the
				// animation ended.
				if(DeviceManager.defaultManager == null)
				{
					DeviceManager.defaultManager = new DeviceManager(new ConnectionsManager());
				}

				boolean checkVerShowTut = DeviceManager.defaultManager.checkAppVersion();

				if(checkVerShowTut)
				{
					showTutorial();
				}
				else
				{
					((Home)getActivity()).removeFragmentFillParent(SplashFragment.this);
					
					HeaderedActivity custAct = (HeaderedActivity)getActivity();
					custAct.setAllowedToShowMenu(true,true);
					custAct.setShowPlayer(true);

                    GlobalFeedFragment fragment = new GlobalFeedFragment();
                    fragment.setmViewContainer(custAct._contentParent, custAct.rl_player_container);
                    custAct.addContentFragment(fragment,false);
				}

               	((Home)getActivity()).GCMRegisterClient();
               	((Home)getActivity()).checkInocmingURI();

                ((Home)getActivity()).getMenu().findViewById(R.id.txtMenuSearch).setVisibility(View.VISIBLE);
            }
		});

        mRelativeSplash.startAnimation(set);
		
		
		return splashView;
	}
	

	@Override
	public void onAppVersionUpdated(int oldVersion, int newVersion) {
	}
	
	@Override
	public void onResume()
	{
		// Each resume hides the menu again, because the splash may resume before the animation has
		// ended.
		super.onResume();
		((HeaderedActivity)getActivity()).setAllowedToShowMenu(false,false);

	}

	/**
	 * The splash is removed before the tutorial is added, so only the tutorial fills the parent.
	 */
	private void showTutorial()
	{

        ((Home)getActivity()).removeFragmentFillParent(SplashFragment.this);
		((Home)getActivity()).addFillParentFragment(new TutorialFragment(),false);
	}
}
