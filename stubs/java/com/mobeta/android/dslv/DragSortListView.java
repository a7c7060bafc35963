package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the DragSortListView library, written from this app's callers. A ListView whose
 * touch listener (a DragSortController) sees every touch before the rows do. The controller moves
 * a row that is dragged by its drag handle and removes a row whose remove view is clicked; this
 * list passes those moves to its DragSortListener: drag(from, to) while moving, drop(from, to) on
 * release, remove(which) on a click-remove.
 */
public class DragSortListView extends ListView {

	private boolean mDragEnabled = true;
	private DragSortListener mDragSortListener;
	private FloatViewManager mFloatViewManager;
	private OnTouchListener mTouchListener;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Off, no row can be dragged or removed; the list only scrolls and clicks.
	 */
	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	public void setDragSortListener(DragSortListener listener) {
		mDragSortListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	FloatViewManager getFloatViewManager() {
		return mFloatViewManager;
	}

	/**
	 * The listener is asked first for every touch, before the rows and the list's scrolling. A
	 * gesture it takes on touch-down stays with it until the finger is lifted.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		mTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTouchListener != null && mTouchListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	void drag(int from, int to) {
		if (mDragSortListener != null) {
			mDragSortListener.drag(from, to);
		}
	}

	void drop(int from, int to) {
		if (mDragSortListener != null) {
			mDragSortListener.drop(from, to);
		}
	}

	void remove(int which) {
		if (mDragSortListener != null) {
			mDragSortListener.remove(which);
		}
	}

	/**
	 * Told of a dragged row's moves and of removals. Positions are adapter positions.
	 */
	public interface DragSortListener {
		/** The dragged row, last over position from, is now over position to. */
		void drag(int from, int to);

		/** The row dragged from position from was released over position to. */
		void drop(int from, int to);

		/** The row at position which was removed. */
		void remove(int which);
	}

	/**
	 * Makes the view that follows the finger while a row is dragged.
	 */
	public interface FloatViewManager {
		/** Returns the view that follows the finger for the row at position. */
		View onCreateFloatView(int position);

		/** The finger is dy pixels below where the drag started. */
		void onDragFloatView(View floatView, float dy);

		/** The drag ended; the view goes back to how it was. */
		void onDestroyFloatView(View floatView);
	}
}
