package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the SlidingMenu library, written from this app's callers. It holds two layers: the
 * menu behind and the activity's content above. toggle() shows the menu by moving the content
 * aside to the side setMode gives, leaving the behind offset of the content visible, and moves it
 * back. There is no sliding animation: the menu is either shown or hidden. While sliding is
 * enabled, a horizontal swipe on the content (anywhere, or near the menu's edge in
 * TOUCHMODE_MARGIN) opens or closes the menu, and a tap on the visible content strip closes it.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public static final int SLIDING_CONTENT = 1;

	/** Width, in dp, of the edge that starts a swipe in TOUCHMODE_MARGIN. */
	private static final int MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private View mMenu;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mBehindOffset;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** True from a touch-down on the visible content strip while the menu shows. */
	private boolean mTapOnContent;
	/** True once this view has taken the current gesture from the content. */
	private boolean mTookGesture;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	/**
	 * LEFT or RIGHT: the side the menu shows on.
	 */
	public void setMode(int mode) {
		mMode = mode;
		layoutBehind();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/**
	 * Drawn along the content's edge next to the menu while the menu shows.
	 */
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * How much of the content stays visible beside the shown menu; the menu takes the rest of the
	 * width.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	/**
	 * The library dims a half-open menu. With no sliding animation the menu is never half open, so
	 * nothing is dimmed.
	 */
	public void setFadeDegree(float degree) {
	}

	/**
	 * Puts the activity's content inside this view: the children of the activity's content view
	 * move into the content layer, and this view takes their place (SLIDING_CONTENT).
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Inflates the menu layout; getMenu() returns it.
	 */
	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false);
		mBehind.addView(mMenu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mMenu;
	}

	/**
	 * Turns swiping on or off; toggle() works either way.
	 */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * Shows the menu when hidden and hides it when shown.
	 */
	public void toggle() {
		mMenuShowing = !mMenuShowing;
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		placeContent();
		invalidate();
	}

	/**
	 * The menu fills the width less the behind offset, on the mode's side.
	 */
	private void layoutBehind() {
		LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
		params.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		params.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mBehind.setLayoutParams(params);
	}

	/**
	 * Moves the content aside by the menu's width while the menu shows.
	 */
	private void placeContent() {
		int shift = mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0;
		mAbove.setTranslationX(mMode == RIGHT ? -shift : shift);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int edge = (int) (mMode == RIGHT ? mAbove.getRight() + mAbove.getTranslationX()
					: mAbove.getLeft() + mAbove.getTranslationX());
			int left = mMode == RIGHT ? edge : edge - mShadowWidth;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * True when x falls on the part of the content still visible beside the shown menu.
	 */
	private boolean onContentStrip(float x) {
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		return x >= left && x < left + mAbove.getWidth();
	}

	/**
	 * True when a touch-down at x may start a swipe that opens the menu.
	 */
	private boolean mayOpenFrom(float x) {
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			int margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
			return mMode == RIGHT ? x >= getWidth() - margin : x < margin;
		}
		return false;
	}

	/**
	 * Toggles the menu on a horizontal swipe past the touch slop that opens it (for a right menu,
	 * leftwards, from where the touch mode allows) or closes it. Returns true once it has.
	 */
	private boolean swipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			boolean towardsMenu = mMode == RIGHT ? dx < 0 : dx > 0;
			if ((!mMenuShowing && towardsMenu && mayOpenFrom(mDownX)) || (mMenuShowing && !towardsMenu)) {
				toggle();
				mTookGesture = true;
			}
		}
		return mTookGesture;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTookGesture = false;
			mTapOnContent = mMenuShowing && onContentStrip(mDownX);
			// While the menu shows, the content strip only closes it.
			return mTapOnContent;
		case MotionEvent.ACTION_MOVE:
			return swipe(ev);
		default:
			return false;
		}
	}

	/**
	 * Gets the gestures taken from the content, and those no child took.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled && !mTookGesture) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mTookGesture) {
				swipe(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTapOnContent && !mTookGesture && mMenuShowing) {
				toggle();
			}
			mTapOnContent = false;
			mTookGesture = false;
			return true;
		default:
			mTapOnContent = false;
			mTookGesture = false;
			return true;
		}
	}
}
