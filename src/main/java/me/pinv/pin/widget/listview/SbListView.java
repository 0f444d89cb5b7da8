package me.pinv.pin.widget.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import me.pinv.pin.utils.AppUtil;

/**
 * ListView with pull-down refresh and load-more at its end.
 * <ul>
 * <li>Refresh: pulling the top of the list down further than the header's height and letting go
 * calls {@link IXListViewListener#onRefresh()}; the header stays open until {@link #stopRefresh()}.</li>
 * <li>Load more: while enabled, a footer is shown. Reaching the end of the list, tapping the footer or
 * pulling the end up and letting go calls {@link IXListViewListener#onLoadMore()}; the footer shows
 * progress until {@link #stopLoadMore()}.</li>
 * </ul>
 * The refresh header is always the list's first header view and the load-more footer its first
 * footer view, so both count in getHeaderViewsCount()/getFooterViewsCount().
 */
public class SbListView extends ListView {
    private static final int SCROLL_DURATION = 400;
    // pulled distance = finger distance / OFFSET_RADIO
    private static final float OFFSET_RADIO = 1.8f;
    private static final int REFRESH_HEIGHT_DP = 60;
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;

    private float mLastY = -1;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private RefreshHeader mHeader;
    private int mHeaderVisibleHeight;
    private int mRefreshHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private SbListViewFooter mFooterView;
    private int mPullLoadMoreDelta;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    // load more as soon as the end of the list comes into sight
    protected boolean mEnableAutoLoad = true;
    private boolean mReachedEnd;

    private ValueAnimator mHeaderAnimator;
    private ValueAnimator mFooterAnimator;

    public SbListView(Context context) {
        this(context, null);
    }

    public SbListView(Context context, AttributeSet attrs) {
        this(context, attrs, new SbListViewHeader(context));
    }

    /**
     * For subclasses that show another refresh header.
     */
    protected SbListView(Context context, AttributeSet attrs, RefreshHeader header) {
        super(context, attrs);
        initWithContext(context, header);
    }

    private void initWithContext(Context context, RefreshHeader header) {
        super.setOnScrollListener(mInnerScrollListener);
        mRefreshHeight = AppUtil.dp2px(context, REFRESH_HEIGHT_DP);
        mPullLoadMoreDelta = AppUtil.dp2px(context, PULL_LOAD_MORE_DELTA_DP);

        mHeader = header;
        // not selectable: a tap on it is no item click
        addHeaderView(mHeader.getView(), null, false);

        // added in setAdapter, so it comes after the caller's headers are set up
        mFooterView = new SbListViewFooter(context);
        mFooterView.hide();
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad) {
                    startLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer is added once, however often the adapter is replaced
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /**
     * Shows or hides the load-more footer. Enabling it also ends a load still shown as running.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(SbListViewFooter.STATE_NORMAL);
        } else {
            mFooterView.hide();
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeader.setState(RefreshHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(SbListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeader.setRefreshTime(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * The listener still gets every scroll event; an {@link OnXScrollListener} also gets
     * onXScrolling while the header or footer is resized.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    /**
     * Opens the header in refreshing state and calls onRefresh, unless a refresh is running or
     * pull refresh is disabled.
     */
    protected void startRefresh() {
        if (!mEnablePullRefresh || mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mHeader.setState(RefreshHeader.STATE_REFRESHING);
        resetHeaderHeight();
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(SbListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) mScrollListener).onXScrolling(this);
        }
    }

    private void setHeaderVisibleHeight(int height) {
        mHeaderVisibleHeight = Math.max(0, height);
        mHeader.setVisiableHeight(mHeaderVisibleHeight);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + mHeaderVisibleHeight);
        if (!mPullRefreshing) {
            mHeader.setState(mHeaderVisibleHeight > mRefreshHeight
                    ? RefreshHeader.STATE_READY : RefreshHeader.STATE_NORMAL);
        }
        // keep the header at the top while it grows
        setSelection(0);
    }

    /**
     * Animates the header to its resting height: open while refreshing, closed otherwise.
     */
    private void resetHeaderHeight() {
        int finalHeight = mPullRefreshing ? mRefreshHeight : 0;
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        if (mHeaderVisibleHeight == finalHeight) {
            return;
        }
        mHeaderAnimator = ValueAnimator.ofInt(mHeaderVisibleHeight, finalHeight);
        mHeaderAnimator.setDuration(SCROLL_DURATION);
        mHeaderAnimator.setInterpolator(new DecelerateInterpolator());
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
                invokeOnScrolling();
            }
        });
        mHeaderAnimator.start();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (!mPullLoading) {
            mFooterView.setState(height > mPullLoadMoreDelta
                    ? SbListViewFooter.STATE_READY : SbListViewFooter.STATE_NORMAL);
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (mFooterAnimator != null) {
            mFooterAnimator.cancel();
        }
        if (bottomMargin <= 0) {
            return;
        }
        mFooterAnimator = ValueAnimator.ofInt(bottomMargin, 0);
        mFooterAnimator.setDuration(SCROLL_DURATION);
        mFooterAnimator.setInterpolator(new DecelerateInterpolator());
        mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFooterView.setBottomMargin((Integer) animation.getAnimatedValue());
                invokeOnScrolling();
            }
        });
        mFooterAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
                    // the top is in sight and the user pulls down (or pushes an open header back)
                    if (mHeaderAnimator != null) {
                        mHeaderAnimator.cancel();
                    }
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // the end is in sight and the user pulls up
                    if (mFooterAnimator != null) {
                        mFooterAnimator.cancel();
                    }
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // another finger: the pull goes on, its position is taken afresh
                mLastY = -1;
                break;
            default:
                // up or cancel
                mLastY = -1;
                if (mHeaderVisibleHeight > 0) {
                    if (mEnablePullRefresh && mHeaderVisibleHeight > mRefreshHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (mFooterView.getBottomMargin() > 0) {
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private final OnScrollListener mInnerScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The end counts as reached when the last row is in sight and the adapter has rows.
            // Loading starts when it comes into sight, not again while it stays there: a short
            // list loads once, and then only by a tap on the footer or a pull.
            boolean atEnd = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                    && firstVisibleItem + visibleItemCount >= totalItemCount;
            if (atEnd && !mReachedEnd && mEnablePullLoad && mEnableAutoLoad && !mPullLoading) {
                // posted: this runs inside layout, where the adapter must not change
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mEnablePullLoad) {
                            startLoadMore();
                        }
                    }
                });
            }
            mReachedEnd = atEnd;

            if (mScrollListener != null) {
                mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    /**
     * Called back by the list for refresh and load more.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A scroll listener that is also told while the header or footer is being resized.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}
