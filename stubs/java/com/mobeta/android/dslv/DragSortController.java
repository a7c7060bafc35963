package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for the DragSortListView library's controller, written from this app's callers. As
 * the list's touch listener it finds the row under a touch-down and checks, by id, whether the
 * touch hit that row's drag handle or its click-remove view. A touch-down on the handle starts a
 * drag (ON_DOWN): the row follows the finger, tinted with the background color, and the list's
 * listener gets drag(from, to) as it crosses rows and drop(from, to) on release. A click on the
 * remove view (CLICK_REMOVE) gives remove(which). As the list's float view manager, the float view
 * is the dragged row itself.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/** A drag starts as soon as the drag handle is touched. */
	public static final int ON_DOWN = 0;

	/** A row is removed by a click on its click-remove view. */
	public static final int CLICK_REMOVE = 0;

	private final DragSortListView mListView;

	private int mDragHandleId;
	private int mDragInitMode = ON_DOWN;
	private int mBackgroundColor;
	private boolean mRemoveEnabled;
	private int mRemoveMode = CLICK_REMOVE;
	private int mClickRemoveId;
	private boolean mSortEnabled = true;

	private int mDragFrom = AdapterView.INVALID_POSITION;
	private int mDragOver;
	private float mDownY;
	private View mFloatView;
	private Drawable mFloatViewBackground;
	private int mRemovePosition = AdapterView.INVALID_POSITION;

	public DragSortController(DragSortListView listView) {
		mListView = listView;
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	/**
	 * Only ON_DOWN starts a drag in this stand-in.
	 */
	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	/**
	 * The tint of a row while it is dragged.
	 */
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	/**
	 * Only CLICK_REMOVE removes a row in this stand-in.
	 */
	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	public void setClickRemoveId(int id) {
		mClickRemoveId = id;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public boolean isSortEnabled() {
		return mSortEnabled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragFrom = AdapterView.INVALID_POSITION;
			mRemovePosition = AdapterView.INVALID_POSITION;
			if (!mListView.isDragEnabled()) {
				return false;
			}
			int position = mListView.pointToPosition(x, y);
			if (position == AdapterView.INVALID_POSITION) {
				return false;
			}
			if (mRemoveEnabled && mRemoveMode == CLICK_REMOVE && hits(position, mClickRemoveId, x, y)) {
				mRemovePosition = position;
				return true;
			}
			if (mSortEnabled && mDragInitMode == ON_DOWN && hits(position, mDragHandleId, x, y)) {
				startDrag(position, y);
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDragFrom != AdapterView.INVALID_POSITION) {
				dragTo(y);
				return true;
			}
			return mRemovePosition != AdapterView.INVALID_POSITION;
		case MotionEvent.ACTION_UP:
			if (mDragFrom != AdapterView.INVALID_POSITION) {
				dragTo(y);
				int from = mDragFrom;
				int to = mDragOver;
				stopDrag();
				mListView.drop(from, to);
				return true;
			}
			if (mRemovePosition != AdapterView.INVALID_POSITION) {
				int which = mRemovePosition;
				mRemovePosition = AdapterView.INVALID_POSITION;
				// A click: the finger is lifted still on the remove view.
				if (hits(which, mClickRemoveId, x, y)) {
					mListView.remove(which);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			boolean active = mDragFrom != AdapterView.INVALID_POSITION || mRemovePosition != AdapterView.INVALID_POSITION;
			if (mDragFrom != AdapterView.INVALID_POSITION) {
				stopDrag();
			}
			mRemovePosition = AdapterView.INVALID_POSITION;
			return active;
		default:
			return mDragFrom != AdapterView.INVALID_POSITION || mRemovePosition != AdapterView.INVALID_POSITION;
		}
	}

	/**
	 * True when (x, y) in the list falls on the shown view with the given id inside the row at
	 * position.
	 */
	private boolean hits(int position, int id, int x, int y) {
		View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		if (row == null || id == 0) {
			return false;
		}
		View target = row.findViewById(id);
		if (target == null || !target.isShown()) {
			return false;
		}
		Rect rect = new Rect();
		target.getDrawingRect(rect);
		mListView.offsetDescendantRectToMyCoords(target, rect);
		return rect.contains(x, y);
	}

	private void startDrag(int position, int y) {
		mDragFrom = position;
		mDragOver = position;
		mDownY = y;
		if (mListView.getParent() != null) {
			// The list's parents must not take the drag for a scroll.
			mListView.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mListView.getFloatViewManager() != null) {
			mFloatView = mListView.getFloatViewManager().onCreateFloatView(position);
		}
	}

	private void dragTo(int y) {
		if (mFloatView != null) {
			mListView.getFloatViewManager().onDragFloatView(mFloatView, y - mDownY);
		}
		int over = positionAt(y);
		if (over != mDragOver) {
			int from = mDragOver;
			mDragOver = over;
			mListView.drag(from, over);
		}
	}

	private void stopDrag() {
		if (mFloatView != null) {
			mListView.getFloatViewManager().onDestroyFloatView(mFloatView);
			mFloatView = null;
		}
		mDragFrom = AdapterView.INVALID_POSITION;
	}

	/**
	 * The visible row at height y; above the rows it is the first one, below them the last, and a
	 * gap between rows counts as the row below it.
	 */
	private int positionAt(int y) {
		int count = mListView.getChildCount();
		if (count == 0) {
			return mDragOver;
		}
		int first = mListView.getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			if (y < mListView.getChildAt(i).getBottom()) {
				return first + i;
			}
		}
		return first + count - 1;
	}

	/**
	 * The row itself follows the finger, tinted with the background color.
	 */
	@Override
	public View onCreateFloatView(int position) {
		View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		if (row != null) {
			mFloatViewBackground = row.getBackground();
			row.setBackgroundColor(mBackgroundColor);
		}
		return row;
	}

	@Override
	public void onDragFloatView(View floatView, float dy) {
		floatView.setTranslationY(dy);
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		floatView.setTranslationY(0);
		floatView.setBackground(mFloatViewBackground);
		mFloatViewBackground = null;
	}
}
