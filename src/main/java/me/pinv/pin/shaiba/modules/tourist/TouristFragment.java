/*
 * Shows a visitor the public timeline. A CursorLoader reads cached rows from TimelineTable for the
 * current account into TimelineAdapter. Pull-to-refresh and load-more fetch pages from the server
 * on background tasks and write them through TimelineDao. The tasks hand nothing to the UI; their
 * completion only stops the list's progress indicators, so the adapter is fed solely by the
 * loader. Scrolling fades in the title bar as the header image leaves, and a join button opens the
 * landing screen.
 */
package me.pinv.pin.shaiba.modules.tourist;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.shaiba.modules.square.network.SquareListHttpResult;
import me.pinv.pin.shaiba.modules.square.network.SquareListResult;
import me.pinv.pin.shaiba.modules.square.network.TagContent;
import me.pinv.pin.shaiba.modules.timeline.TimelineAdapter;
import me.pinv.pin.shaiba.modules.tourist.widget.TopBackgroundListView;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class TouristFragment extends BaseUIFragment implements LoaderManager.LoaderCallbacks<Cursor>, TopBackgroundListView.IXListViewListener, AbsListView.OnScrollListener {
    private View mTitlebarLayout;
    private TopBackgroundListView mListView;
    private TimelineAdapter mTimelineAdapter;
    private View mLoadingLayout;
    private View mBodyLayout;
    private View mJoinUsLayout;
    /**
     * One-way flag: onScroll clears it once the list scrolls past all headers, and after that the
     * title bar fade no longer runs.
     */
    private boolean mShowTopImage = true;
    private View mListHeader;

    /**
     * Single loader id, checked in the create, finish and reset callbacks and used to destroy the
     * loader.
     */
    private final int LOAD_ID_LOAD_TIMELINE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tourist, container, false);
        mTitlebarLayout = view.findViewById(R.id.layout_titlebar);
        mListView = (TopBackgroundListView) view.findViewById(R.id.listview);
        mLoadingLayout = view.findViewById(R.id.layout_loading);
        mBodyLayout = view.findViewById(R.id.layout_body);
        mJoinUsLayout = view.findViewById(R.id.layout_join_us);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before initLoader, whose callbacks swap cursors into it, and
        // before initViews attaches it to the list. The automatic update is scheduled last.
        mTimelineAdapter = new TimelineAdapter(this);
        getLoaderManager().initLoader(LOAD_ID_LOAD_TIMELINE, null, TouristFragment.this);
        initViews();
        autoUpdateTimelineFromServer();
    }

    private void initViews() {
        mListView.setOnScrollListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mTimelineAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is ignored whenever the list has headers. Other positions are shifted
                // by the header count, so with 2 headers, position 3 opens item 1.
                if (position == 1 && mListView.getHeaderViewsCount() > 0) {
                    return;
                }

                int i = position - mListView.getHeaderViewsCount();

                Product product = mTimelineAdapter.getItem(i);
                Logger.d(TAG + " onItemClick position:" + i + " " + product);
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("extra_product_id", product.productId);
                startActivity(intent);
            }
        });
        mJoinUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, LandingActivity.class));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releases the loader with the view, before the superclass tears the view down.
        getLoaderManager().destroyLoader(LOAD_ID_LOAD_TIMELINE);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        if (id == LOAD_ID_LOAD_TIMELINE) {
            // Rows with an empty tag key, owned by the current account and of mime type 2, newest
            // update_time first; the account is the only bound argument.
            String selection = "tag_key=\"\" and opt_user=? and mime_type=2";
            String[] selectionArgs = new String[]{String.valueOf(getCurrentOptAccount())};
            String order = "update_time desc";
            loader = new CursorLoader(getActivity(), TimelineTable.COLUMNS.CONTENT_URI, TimelineTable.ALL_COLUMNS, selection, selectionArgs, order);
        }
        // Null for any other id.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == LOAD_ID_LOAD_TIMELINE) {
            mTimelineAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == LOAD_ID_LOAD_TIMELINE) {
            // Drops the cursor so the adapter holds no reference to the one being released.
            mTimelineAdapter.changeCursor(null);
        }
    }


    /**
     * Requests a page of 15 items with an empty tag. On pull-down the timestamp is sent as
     * startTimestamp; otherwise it is sent as endTimestamp to page back from the oldest item
     * shown. onRefresh passes 0. Callers treat a null result or null data as no change.
     */
    protected SquareListHttpResult fetchTimelineFeedFromNetwork(long timestamp, boolean pulldown) {
        Logger.d(TAG + " fetchTimelineFeedFromNetwork timestamp:" + timestamp + " pulldown:" + pulldown);
        Map<String, String> params = new HashMap<>();
        params.put("size", "15");
        if (pulldown) {
            params.put("startTimestamp", timestamp + "");
            params.put("endTimestamp", "");
        } else {
            params.put("startTimestamp", "");
            params.put("endTimestamp", timestamp + "");
        }
        params.put("tag", "");
        return SbHttpClient.execute(String.format("http://api.example/ypw/product/listExperience.json?phone=%s", getCurrentOptAccount()), params, SquareListHttpResult.class);
    }

    /**
     * deletePreData true replaces earlier stored square data with this page (refresh); false adds
     * the page to what is stored (load more).
     */
    private void persistantTimeline(List<Product> products, TagContent tagContent, boolean deletePreData) {
        Logger.d(TAG + " persistantTimeline ");
        if (deletePreData) {
            TimelineDao.batchInsertDataInSquareAfterDeleteEarlierData(products, tagContent, TimelineTable.MIME_TYPE_SQUARE, "");
        } else {
            TimelineDao.batchInsertDataInSquare(products, tagContent, TimelineTable.MIME_TYPE_SQUARE, "");
        }
    }

    /**
     * Stops both the refresh and load-more indicators, whichever was active, and sets the
     * refresh-time label to a fixed string.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        new PoolAsyncTask<Void, Integer, List<Product>>() {
            @Override
            protected List<Product> doInBackground(Void... voids) {
                SquareListHttpResult httpResult = fetchTimelineFeedFromNetwork(0, true);
                if (httpResult != null && httpResult.data != null) {
                    Logger.d(TAG + " onRefresh " + httpResult.data.rtag);
                    List<Product> products = httpResult.data.products;
                    if (products != null && products.size() > 0) {
                        updateTimelineUpdateTimeToPersist();
                        persistantTimeline(products, httpResult.data.rtag, true);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Product> products) {
                onLoad();
            }
        }.execute();
    }

    @Override
    public void onLoadMore() {
        Logger.d(TAG + " onLoadMore --->");
        long lastTimestamp = 0;
        // Pages from the update time of the last item shown; an empty adapter sends 0.
        if (mTimelineAdapter.getCount() > 0) {
            Product product = mTimelineAdapter.getItem(mTimelineAdapter.getCount() - 1);
            lastTimestamp = product.updateTime;
        }
        // Copied to a final local so the anonymous task can capture it.
        final long timestamp = lastTimestamp;
        new PoolAsyncTask<Void, Integer, List<Product>>() {
            @Override
            protected List<Product> doInBackground(Void... voids) {
                SquareListHttpResult httpResult = fetchTimelineFeedFromNetwork(timestamp, false);
                if (httpResult != null && httpResult.data != null) {
                    List<Product> products = httpResult.data.products;
                    if (products != null && products.size() > 0) {
                        persistantTimeline(products, httpResult.data.rtag, false);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Product> products) {
                onLoad();
            }
        }.execute();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mShowTopImage) {
            // While the last header is the first visible row, the title bar's alpha is the header
            // image's upward offset divided by 110 dp, capped at 1. At density 2, an image top of
            // -110 px gives 110 / 220 = 0.5.
            if (firstVisibleItem == mListView.getHeaderViewsCount() - 1) {
                Logger.d(TAG + " onScroll top: " + mListView.getTopImageTop());
                if (mListView.getTopImageTop() <= 0) {
                    float alpha = 0 - mListView.getTopImageTop() * 1.0f / AppUtil.dp2px(mContext, 110);
                    Logger.d(TAG + " onScroll alpha:" + alpha);
                    mTitlebarLayout.setAlpha(Math.min(alpha, 1f));
                }
            } else if (firstVisibleItem == mListView.getHeaderViewsCount()) {
                mListView.displayTopFillView(true);
                mShowTopImage = false;
            }
        }
    }

    private void autoUpdateTimelineFromServer() {
        // Posts the update to the list's message queue 200 ms after the views are set up.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.startUpdateImmediate();
            }
        }, 200);
    }

    private void updateTimelineUpdateTimeToPersist() {
        // Stores wall-clock milliseconds under last_square_update_time in ConfigSet.
        ConfigSet.setLong("last_square_update_time", System.currentTimeMillis());
    }
}
