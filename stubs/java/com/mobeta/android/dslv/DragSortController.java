/*
 * Stand-in for the DragSortListView library's controller (not served): the touch listener of a
 * DragSortListView. A drag starts on a row's drag handle (the view with the drag handle
 * id), either when it is pressed or after a long press, and ends where the finger is lifted.
 * Short taps on rows are passed to the OnItemClickListener, and the list's scrolling to
 * the OnDslvScrollListener. While a row is dragged it is drawn half transparent.
 */
package com.mobeta.android.dslv;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /** A drag starts as soon as a drag handle is pressed. */
    public static final int ON_DOWN = 0;
    /** A drag starts after a long press on a drag handle. */
    public static final int ON_LONG_PRESS = 2;

    private static final float FLOAT_ALPHA = 0.5f;

    /**
     * Told of a short tap on a row, with the row's list position (headers counted).
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Told of the list's scrolling, as an AbsListView.OnScrollListener is.
     */
    public interface OnDslvScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    private final DragSortListView mListView;
    private final GestureDetector mGestureDetector;
    private int mDragHandleId;
    private boolean mSortEnabled = true;
    private int mDragInitMode = ON_DOWN;
    private OnItemClickListener mOnItemClickListener;
    private OnDslvScrollListener mOnDslvScrollListener;
    /** List position of the row whose drag handle the gesture began on, if any. */
    private int mHandlePosition = AdapterView.INVALID_POSITION;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
        mGestureDetector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (mDragInitMode == ON_LONG_PRESS && startDrag((int) e.getY())) {
                    mListView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = mListView.pointToPosition((int) e.getX(), (int) e.getY());
                if (mOnItemClickListener != null && position != AdapterView.INVALID_POSITION) {
                    mOnItemClickListener.onClick(position);
                }
                return false;
            }
        });
    }

    /**
     * The id of the view inside a row that starts a drag; the row root may carry it itself.
     */
    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    /**
     * When false, no row can be dragged.
     */
    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    /**
     * ON_DOWN or ON_LONG_PRESS.
     */
    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Becomes the list's scroll listener and passes its calls on.
     */
    public void setOnDslvScrollListener(OnDslvScrollListener listener) {
        mOnDslvScrollListener = listener;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnDslvScrollListener != null) {
                    mOnDslvScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnDslvScrollListener != null) {
                    mOnDslvScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mHandlePosition = handlePositionAt((int) ev.getX(), (int) ev.getY());
        }
        mGestureDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_DOWN && mDragInitMode == ON_DOWN) {
            return startDrag((int) ev.getY());
        }
        if (!mListView.isDragging()) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mListView.moveDrag((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                mListView.stopDrag((int) ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                mListView.cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean startDrag(int y) {
        if (!mSortEnabled || mHandlePosition == AdapterView.INVALID_POSITION) {
            return false;
        }
        return mListView.startDrag(mHandlePosition, y);
    }

    /**
     * The list position of the row whose drag handle is under the point, or INVALID_POSITION.
     */
    private int handlePositionAt(int x, int y) {
        int position = mListView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        View handle = row == null ? null : (mDragHandleId == 0 ? row : row.findViewById(mDragHandleId));
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        // the handle's bounds in the list's coordinates
        int left = 0;
        int top = 0;
        for (View view = handle; view != row; view = (View) view.getParent()) {
            View parent = (View) view.getParent();
            left += view.getLeft() - parent.getScrollX();
            top += view.getTop() - parent.getScrollY();
        }
        left += row.getLeft();
        top += row.getTop();
        boolean inside = x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
        return inside ? position : AdapterView.INVALID_POSITION;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (row != null) {
            row.setAlpha(FLOAT_ALPHA);
        }
        return row;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        floatView.setAlpha(1f);
    }
}
