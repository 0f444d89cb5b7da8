package me.pinv.pin.widget.common.pulltorefresh.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import me.pinv.pin.utils.AppUtil;

/**
 * A ListView that can be pulled past its top or end, and springs back when let go. Pulling starts
 * nothing: there is no refresh or load more.
 */
public class PullOnlyListView extends ListView {
    private static final int MAX_PULL_DISTANCE_DP = 80;

    private int mMaxPullDistance;

    public PullOnlyListView(Context context) {
        super(context);
        init(context);
    }

    public PullOnlyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMaxPullDistance = AppUtil.dp2px(context, MAX_PULL_DISTANCE_DP);
        // also when the rows fit on screen
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    /**
     * A drag may go up to mMaxPullDistance past the edge; the list's own springback returns it.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        int maxY = isTouchEvent ? mMaxPullDistance : maxOverScrollY;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxY, isTouchEvent);
    }
}
