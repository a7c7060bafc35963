/*
 * Touch listener that reports swipes to a SwipeInterface: it records the point on ACTION_DOWN, and
 * on ACTION_UP it compares the travel along each axis. The axis with the larger travel decides
 * horizontal versus vertical, and the swipe counts only when that travel exceeds MIN_DISTANCE.
 * onTouch returns the ViewToSwip flag, so that flag decides whether each event is consumed.
 */
package com.selrario.menassah.customviews;

import android.view.MotionEvent;
import android.view.View;

public  class SwipeDetector implements View.OnTouchListener {

	/**
	 * Static, so each new detector overwrites the threshold for all detectors: 5 when built with
	 * the flag true, 20 otherwise.
	 */
	static int MIN_DISTANCE;
	private float downX, upX;
	private float downY, upY;
	private boolean ViewToSwip;

	 public static  interface SwipeInterface{

		public  void right2left(View touchedView);

		public  void left2right(View touchedView);
		public  void top2bottom(View touchedView);
		public  void bottom2top(View touchedView);

	}
	public static int getMIN_DISTANCE() {
		return MIN_DISTANCE;
	}


	public static void setMIN_DISTANCE(int mIN_DISTANCE) {
		MIN_DISTANCE = mIN_DISTANCE;
	}

	public boolean isViewToSwip() {
		return ViewToSwip;
	}

	public void setViewToSwip(boolean viewToSwip) {
		ViewToSwip = viewToSwip;
	}

	static final String logTag = "SwipeDetector";

	private SwipeInterface activity;

	public SwipeDetector(SwipeInterface activity, boolean mComingViewtoSwipe) {

		this.activity = activity;
		setViewToSwip(mComingViewtoSwipe);
		if (mComingViewtoSwipe) {
			setMIN_DISTANCE(5);
		}else
			setMIN_DISTANCE(20);

	}

	public void onRightToLeftSwipe(View v) {


		activity.right2left(v);

	}

	public void onLeftToRightSwipe(View v) {

		activity.left2right(v);

	}

	public void onTopToBottomSwipe(View v) {

		activity.top2bottom(v);

	}

	public void onBottomToTopSwipe(View v) {

		activity.bottom2top(v);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {


				downX = event.getX();
				downY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP: {


				upX = event.getX();
				upY = event.getY();

				// Down minus up, so a negative deltaX means the finger moved right and a negative
				// deltaY means it moved down. Example: down at x 100 and up at x 130 gives -30,
				// which beats a threshold of 20 and counts as left to right.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// swipe horizontal?
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					if (Math.abs(deltaX) > MIN_DISTANCE) {
						// left or right
						if (deltaX < 0) {
							this.onLeftToRightSwipe(v);
							break;
						}
						if (deltaX > 0) {
							this.onRightToLeftSwipe(v);
						}
					}
				}
				// swipe vertical?
				else {
					if (Math.abs(deltaY) > MIN_DISTANCE) {
						// top or down
						if (deltaY < 0) {
							this.onTopToBottomSwipe(v);
							break;
						}
						if (deltaY > 0) {
							this.onBottomToTopSwipe(v);
						}
					}
				}
				break;
			}
		}
		// A true result consumes the event, so the view's own onTouchEvent does not run for it;
		// other actions such as ACTION_MOVE get the same result.
		return ViewToSwip;
	}
}
