/*
 * Shows search results for one tag, the tag being taken from the fragment arguments and shown as
 * the title. The list's rows come from the local timeline table through a CursorLoader that
 * filters by the current account and mime type "5" and sorts by update_time, newest first.
 * Pull-to-refresh and load-more each wait 2 seconds on the main-thread handler. Each then runs a
 * background task that queries the server with the tag and a start offset and writes any returned
 * products into the timeline table. A refresh replaces earlier search rows, a load-more appends,
 * and the task then stops the list indicators. Tapping a row opens the article detail screen for
 * that row's product id.
 */
package me.pinv.pin.shaiba.modules.discover;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
import me.pinv.pin.shaiba.modules.tagtimeline.network.TagTimelineHttpResult;
import me.pinv.pin.shaiba.modules.tagtimeline.network.TagTimelineResult;
import me.pinv.pin.shaiba.modules.timeline.TimelineAdapter;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.listview.SbListView;

public class DiscoverSearchResultFragment extends BaseUIFragment implements LoaderManager.LoaderCallbacks<Cursor>, SbListView.IXListViewListener, View.OnClickListener {

    /**
     * Loader id used by both initLoader and destroyLoader, so the two calls must keep passing the
     * same value.
     */
    private final int LOAD_ID_LOAD_TIMELINE = 0x01;
    protected Handler mHandler = new Handler();
    private SbListView mListView;
    private TextView mTitleTextView;
    private View mLoadingLayout;
    private View mBodyLayout;
    private TimelineAdapter mTimelineAdapter;
    private boolean mIsLoadingTimeline;
    /**
     * Search term read from the arguments; it is shown as the title and sent as the "tag" request
     * parameter.
     */
    protected String mExtraTag;

    public DiscoverSearchResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to be created with an arguments Bundle, because getArguments() is
        // null otherwise and this line throws; a missing key leaves the tag null.
        mExtraTag = getArguments().getString("extra_search_name");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_search_result, container, false);
        mListView = (SbListView) view.findViewById(R.id.list);
        mTitleTextView = (TextView) view.findViewById(R.id.btn_title);
        mLoadingLayout = view.findViewById(R.id.layout_loading);
        mBodyLayout = view.findViewById(R.id.layout_body);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before initUI, which attaches it to the list, and before
        // initLoader, whose onLoadFinished swaps a cursor into it.
        mTimelineAdapter = new TimelineAdapter(this);
        initUI();
        getLoaderManager().initLoader(LOAD_ID_LOAD_TIMELINE, null, this);
    }

    private void initUI() {
        mTitleTextView.setText(mExtraTag);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mTimelineAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views such as the pull-refresh header take the first list positions, so
                // subtracting them gives the adapter index; for example, with one header, position
                // 1 maps to item 0, and a tap on a header gives a negative index and is ignored.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos >= 0) {
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    intent.putExtra("extra_product_id", mTimelineAdapter.getItem(pos).productId);
                    startActivity(intent);
                }
            }
        });
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated view.
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader together with the view releases its cursor and triggers
        // onLoaderReset, which clears the adapter before the list goes away.
        getLoaderManager().destroyLoader(LOAD_ID_LOAD_TIMELINE);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                getActivity().finish();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection arguments bind the current account and the literal type "5", so rows from
        // other accounts or types never appear.
        String whereClause = "opt_user=? and mime_type=?";
        String[] whereArgs = new String[]{getCurrentOptAccount(), "5"};
        String sortOrder = "update_time desc";
        return new CursorLoader(getActivity(), TimelineTable.COLUMNS.CONTENT_URI, TimelineTable.ALL_COLUMNS, whereClause, whereArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loader.getId();
        if (data != null) {
            Logger.d(TAG + " onLoadFinished count:" + data.getCount());
            // swapCursor leaves the previous cursor open, which fits a loader because the loader
            // owns and closes the cursors it delivers.
            mTimelineAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor once the loader's data is no longer valid, so the list stops
        // reading from it.
        mTimelineAdapter.changeCursor(null);
    }

    /**
     * Sends userId, the tag and the start offset as a decimal string, with the account in the
     * query string, and parses the reply as TagTimelineHttpResult; callers treat a null result as
     * a failure.
     */
    protected TagTimelineHttpResult fetchTimelineFeedFromNetwork(int endPos) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", getUserId());
        params.put("tag", mExtraTag);
        params.put("start", endPos + "");
        return SbHttpClient.execute(String.format("http://api.example/ypw/product/queryFuzzyProductTag.json?phone=%s", getCurrentOptAccount()), params, TagTimelineHttpResult.class);
    }


    /**
     * Stops both the refresh indicator and the load-more indicator whichever one started the
     * request, and stamps the refresh-time label.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("\u521a\u521a");
    }

    @Override
    public void onRefresh() {
        // The task starts only after a 2000 ms delay posted on the main-thread handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new PoolAsyncTask<Void, Integer, List<Product>>() {

                    @Override
                    protected List<Product> doInBackground(Void... params) {
                        // A refresh always asks for the first page, offset 0.
                        TagTimelineHttpResult httpResult = fetchTimelineFeedFromNetwork(0);
                        if (httpResult != null && !httpResult.isFailed()) {
                            TagTimelineResult timelineResult = (TagTimelineResult) httpResult.data;
                            List<Product> items = timelineResult.products;
                            if (items != null && items.size() > 0) {
                                // Passing true clears earlier search rows before the insert; a
                                // null or empty list skips the write, so the rows shown before
                                // stay in place.
                                persistantTimeline(items, true);
                            }
                        }
                        // The return value is ignored, and onPostExecute runs after failures too,
                        // so the indicators always stop.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Product> product) {
                        onLoad();
                    }
                }.execute();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new PoolAsyncTask<Void, Integer, List<Product>>() {
                    @Override
                    protected List<Product> doInBackground(Void... params) {
                        // The offset is the number of rows the adapter holds now; for example,
                        // with 20 rows shown it sends start=20 to ask for the next page.
                        TagTimelineHttpResult httpResult = fetchTimelineFeedFromNetwork(mTimelineAdapter.getCount());
                        if (httpResult != null && !httpResult.isFailed()) {
                            TagTimelineResult timelineResult = (TagTimelineResult) httpResult.data;
                            List<Product> items = timelineResult.products;
                            if (items != null && items.size() > 0) {
                                // Passing false appends the new rows and keeps the existing ones.
                                persistantTimeline(items, false);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Product> product) {
                        onLoad();
                    }
                }.execute();
            }
        }, 2000);
    }

    /**
     * Runs on the background thread from doInBackground and writes rows under
     * TimelineTable.MIME_TYPE_SEARCH.
     */
    private void persistantTimeline(List<Product> products, boolean deletePreData) {
        Logger.d(TAG + " persistantTimeline ");
        if (deletePreData) {
            TimelineDao.batchInsertDataAfterDeleteEarlierData(products, TimelineTable.MIME_TYPE_SEARCH, ""); // 删除旧数据
        } else {
            TimelineDao.batchInsertData(products, TimelineTable.MIME_TYPE_SEARCH, "");
        }
    }
}
