/*
 * A SlidingDrawer whose handle holds player buttons. Touches that start on one of those buttons
 * are left to the buttons, other taps toggle the drawer, and upward drags go to SlidingDrawer's
 * own handling. onInterceptTouchEvent records the down position and whether it missed every
 * button, then uses that flag on the matching up event. setmHandle must supply the handle view
 * before the first touch, since each touch rebuilds the button rectangles from it.
 */
package playerFragment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SlidingDrawer;

import com.selrario.menassah.R;

public class CustomSlidingDrawer extends SlidingDrawer {

	int downx;
	int downy;
	int upx;
	int upy;

	Rect mRectplay;
	Rect mRectback;
	Rect mRectForword;
	Rect mRectComment;
	Rect mRectLike;
	Rect mRectplaylist;
	Rect mRectProgress;
	int mHeight;
	View mHandle;
	/**
	 * Set on each down: true when the touch missed every button, which lets the following up event
	 * toggle the drawer.
	 */
	boolean mItemClickedNotContained = false;
	Context mContext;
	int heightstartopened;
	int heightstartclosed;
	int playerendopened;

	public CustomSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void setmHandle(View mHandle) {
		this.mHandle = mHandle;

		 // Read from the display and view sizes at the moment of the call, and getHeight returns 0
		 // before layout. The results are the screen y where the opened drawer starts, where its
		 // handle ends, and where the closed handle starts.
		 heightstartopened = ((WindowManager)
		 mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				 .getHeight() - this.getHeight();
		 playerendopened=heightstartopened+mHandle.getHeight();
		 heightstartclosed=((WindowManager)
				 mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
						 .getHeight() - mHandle.getHeight();
		

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		boolean returned = false;
		// The size and button rectangles are recomputed on every event, so they follow layout
		// changes.
		mHeight = this.getHeight();
		initRect();

		// The up event is never intercepted; it only animates open or closed, and only after a
		// down outside the buttons.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// toggle only when the touch did not start on one of the handle's buttons
			if (mItemClickedNotContained) {
				if (this.isOpened()) {
					this.animateClose();

				} else
					this.animateOpen();
			}

		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downx = (int) event.getX();
			downy = (int) event.getY();

			if (this.isOpened()) {

				// When open, each button's rectangle is tested with the touch y shifted up by that
				// rectangle's top. A hit leaves the event unintercepted, so the button receives
				// it.
				if ((mRectback.contains((int) event.getX(),
						(int) event.getY() - mRectback.top))) {
					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectForword.contains((int) event.getX(),
						(int) event.getY() - mRectForword.top))) {
					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectComment.contains((int) event.getX(),
						(int) event.getY() - mRectComment.top))) {
					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectLike.contains((int) event.getX(),
						(int) event.getY() - mRectLike.top))) {
					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectplay.contains((int) event.getX(),
						(int) event.getY() - mRectplay.top))) {
					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectplaylist.contains((int) event.getX(),
						(int) event.getY() - mRectplaylist.top))) {
					returned = false;
					mItemClickedNotContained = false;
				} else {
					// A touch outside the buttons goes to SlidingDrawer's own intercept.
					returned = super.onInterceptTouchEvent(event);
					mItemClickedNotContained = true;
				}
			} else if (!this.isOpened()) {
				// When closed, the tested y is mHeight minus the touch y, so it is measured from
				// the drawer's bottom.
				if ((mRectback.contains((int) event.getX(),
						(int) (mHeight - event.getY())))) {

					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectForword.contains((int) event.getX(),
						(int) (mHeight - event.getY())))) {

					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectComment.contains((int) event.getX(),
						(int) (mHeight - event.getY())))) {

					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectLike.contains((int) event.getX(),
						(int) (mHeight - event.getY())))) {

					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectplay.contains((int) event.getX(),
						(int) (mHeight - event.getY())))) {

					returned = false;
					mItemClickedNotContained = false;
				} else if ((mRectplaylist.contains((int) event.getX(),
						(int) (mHeight - event.getY())))) {

					returned = false;
					mItemClickedNotContained = false;
				} else {

					returned = super.onInterceptTouchEvent(event);
					mItemClickedNotContained = true;
				}
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Only an upward drag of more than 20 pixels from the down point is offered to
			// SlidingDrawer. For example, a down at y 300 and a move to 270 pass, but a move to
			// 290 doesn't.
			if ((downy - event.getY()) > 20) {

				returned = super.onInterceptTouchEvent(event);

			}

		}
		return returned;
	}

	private void initRect() {
		mRectplay = new Rect();
		mRectback = new Rect();
		mRectComment = new Rect();
		mRectForword = new Rect();
		mRectLike = new Rect();
		mRectplaylist = new Rect();
		mRectProgress= new Rect();

		// getHitRect gives each child's bounds in its parent's coordinates.
		mHandle.findViewById(R.id.ll_btnPlay_player).getHitRect(mRectplay);
		mHandle.findViewById(R.id.btnPlaylist_mediaplayer).getHitRect(mRectplaylist);
		mHandle.findViewById(R.id.ll_btnfastf_player_container).getHitRect(mRectForword);
		mHandle.findViewById(R.id.ll_btnfastb_player_container).getHitRect(mRectback);
		mHandle.findViewById(R.id.ll_comment_container_player).getHitRect(mRectComment);
		mHandle.findViewById(R.id.ll_like_container_player).getHitRect(mRectLike);
		mHandle.findViewById(R.id.progBar_mediaplayer).getHitRect(mRectProgress);
	}
}
