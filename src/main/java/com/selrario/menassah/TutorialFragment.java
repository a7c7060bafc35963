/*
 * Shows a paged tutorial with a dot indicator and a skip button, and keeps the host activity's
 * menu hidden while it is on screen. Pressing skip records the tutorial as finished, removes this
 * fragment from the Home activity and installs a GlobalFeedFragment in the content area. Each time
 * the view is created, the adapter, pager and indicator are built and linked in that order,
 * because the indicator reads its page set from the pager.
 */
package com.selrario.menassah;

import DB.SettingsDB;

import Font.Farsi;
import Font.MPCStyles;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selrario.BaseAdapters.PagerAdapter.TutorialPagerAdapter;
import com.selrario.menassah.customviews.indicatorLibrary.CirclePageIndicator;

public class TutorialFragment extends Fragment implements View.OnClickListener {
	
	private TutorialPagerAdapter adapter;
	private ViewPager myPager;
	private CirclePageIndicator circleIndicator;
	
	private Button btnSkipTutorial;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		// Hides the menu before inflating, so the tutorial never appears alongside it.
		super.onCreateView(inflater, container, savedInstanceState);
		((HeaderedActivity) getActivity()).setAllowedToShowMenu(false,false);
		View tutView=inflater.inflate(R.layout.tut_main, container, false);
		adapter = new TutorialPagerAdapter();
		myPager=(ViewPager)tutView. findViewById(R.id.pager_tutMain);
		myPager.setAdapter(adapter);
		
		circleIndicator = (CirclePageIndicator)tutView.findViewById(R.id.indicator_tutMain);
		circleIndicator.setViewPager(myPager);
		circleIndicator.setCurrentItem(adapter.getCount());
		circleIndicator.setRadius(6);
		circleIndicator.setFillColor(getResources().getColor(R.color.RED));
		circleIndicator.setPageColor(getResources().getColor(R.color.BlueFaceBook));
		
		btnSkipTutorial=(Button)tutView.findViewById(R.id.btn_tutMain_skip);
		btnSkipTutorial.setOnClickListener(this);
		// White at alpha 0x80 (128 of 255, roughly half opacity), passed as both colour arguments
		// so the button keeps one tint.
		int transGray = Color.parseColor("#80FFFFFF");
		btnSkipTutorial.setBackgroundDrawable(MPCStyles.getDrawable(getActivity(), transGray, transGray));
		Farsi.convertViewtoArabic(btnSkipTutorial);
		return tutView;
	}
	
	/**
	 * Hides the menu again on each resume, because onCreateView does not run when an existing view
	 * is reshown.
	 */
	@Override
	public void onResume(){
		super.onResume();
		((HeaderedActivity) getActivity()).setAllowedToShowMenu(false,false);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == btnSkipTutorial.getId()){
			SettingsDB db=new SettingsDB(getActivity());
			db.saveTutorialStatus(true);
			
			// The host must be a Home activity here, or this cast throws a ClassCastException.
			Home homeAct=(Home)getActivity();
			homeAct.removeFragmentFillParent(this);
			
			HeaderedActivity headAct = (HeaderedActivity) getActivity();
			GlobalFeedFragment fragment=new GlobalFeedFragment();
			// The player and menu are switched back on only when the activity already has a menu.
			if(((HeaderedActivity) getActivity()).getMenu() != null){
				headAct.setShowPlayer(true);
				headAct.setAllowedToShowMenu(true,true);
			}	
			
			// The new feed gets its content and player containers before it is added.
			fragment.setmViewContainer(headAct._contentParent,headAct.rl_player_container);
			headAct.addContentFragment(fragment, false);
		}
				
	}
}
