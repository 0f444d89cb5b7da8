/*
 * Stand-in for the DragSortListView library's list (not served): a ListView whose rows can be
 * dragged to a new place. The drag itself is driven by the touch listener (a
 * DragSortController) through startDrag, moveDrag, stopDrag and
 * cancelDrag; the dragged row follows the finger, and on the drop the
 * DropListener is told where it went. XML attributes are ignored.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /**
     * Told of a finished drag, in adapter positions (headers not counted): the item at from is
     * to be removed and put back at to, which is counted in the list after the removal.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Gives the view that follows the finger while a row is dragged, and takes it back after.
     */
    public interface FloatViewManager {
        /**
         * Returns the view to move for a drag of the row at the list position, or null.
         */
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;
    private OnTouchListener mTouchListener;
    private boolean mDragEnabled = true;

    /** List position of the dragged row, or INVALID_POSITION when there is no drag. */
    private int mDragPosition = INVALID_POSITION;
    private int mDragStartY;
    private View mFloatView;
    /** True once the touch listener has taken the current gesture from the rows. */
    private boolean mTouchTaken;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public boolean isDragging() {
        return mDragPosition != INVALID_POSITION;
    }

    /**
     * The touch listener sees every event before the rows do, so a drag can start over a row
     * that handles touches itself.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchTaken = false;
        }
        if (mTouchListener != null && mTouchListener.onTouch(this, ev)) {
            if (!mTouchTaken) {
                // the rows and the list's own scrolling lose the rest of this gesture
                mTouchTaken = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        if (mTouchTaken) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts dragging the row at a list position, touched at y. Only rows of the adapter's data
     * can be dragged, not header or footer rows. Returns whether a drag started.
     */
    public boolean startDrag(int position, int y) {
        if (!mDragEnabled || isDragging() || position < firstDataPosition() || position > lastDataPosition()) {
            return false;
        }
        mDragPosition = position;
        mDragStartY = y;
        mFloatView = mFloatViewManager != null ? mFloatViewManager.onCreateFloatView(position) : null;
        return true;
    }

    /**
     * Moves the dragged row with the finger, now at y.
     */
    public void moveDrag(int y) {
        if (isDragging() && mFloatView != null) {
            mFloatView.setTranslationY(y - mDragStartY);
        }
    }

    /**
     * Drops the dragged row on the row under y and tells the DropListener. Returns whether there
     * was a drag.
     */
    public boolean stopDrag(int y) {
        if (!isDragging()) {
            return false;
        }
        int from = mDragPosition - getHeaderViewsCount();
        int to = dataPositionAt(y) - getHeaderViewsCount();
        endDrag();
        if (mDropListener != null) {
            mDropListener.drop(from, to);
        }
        return true;
    }

    /**
     * Ends a drag without moving anything.
     */
    public void cancelDrag() {
        if (isDragging()) {
            endDrag();
        }
    }

    private void endDrag() {
        if (mFloatView != null) {
            mFloatView.setTranslationY(0);
            if (mFloatViewManager != null) {
                mFloatViewManager.onDestroyFloatView(mFloatView);
            }
        }
        mFloatView = null;
        mDragPosition = INVALID_POSITION;
    }

    private int firstDataPosition() {
        return getHeaderViewsCount();
    }

    private int lastDataPosition() {
        return getCount() - getFooterViewsCount() - 1;
    }

    /**
     * The list position of the data row under y; above the data rows gives the first one,
     * below them the last one.
     */
    private int dataPositionAt(int y) {
        int position = lastDataPosition();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (y < child.getBottom()) {
                position = first + i;
                break;
            }
        }
        return Math.max(firstDataPosition(), Math.min(position, lastDataPosition()));
    }
}
