/*
 * Loads the discover tab's content from one endpoint and shows it in a pull-to-refresh list. When
 * the activity is created, a first request shows a progress view. On success, initViewWithData
 * builds the list: a DiscoverListHeader with the discovery items, a prompt view, and a
 * DiscoverAdapter over the recommended tags. Pull-to-refresh replaces both lists. Load-more
 * appends tags older than the last one shown. Every path turns the "_|_" marker in tag names into
 * a line break before display, and onRefresh and onLoadMore need initViewWithData to have run
 * first, because they use the header, adapter and lists it sets up.
 */
package me.pinv.pin.shaiba.modules.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Map;

import me.pinv.pin.app.base.BaseHttpRequestListener;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.discover.network.DiscoverHttpResult;
import me.pinv.pin.shaiba.modules.discover.network.DiscoverItem;
import me.pinv.pin.shaiba.modules.discover.network.DiscoverResult;
import me.pinv.pin.shaiba.modules.shaiba.BaseTabFragment;
import me.pinv.pin.shaiba.modules.square.network.TagContent;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.listview.SbListView;

public class DiscoverFragment extends BaseTabFragment implements SbListView.IXListViewListener{

    /**
     * Holds the list handed to the header; refresh swaps in a new one.
     */
    private List<DiscoverItem> mDiscoveryItems;
    /**
     * The same list instance the adapter is built with; onLoadMore appends to it in place before
     * notifying the adapter.
     */
    private List<TagContent> mRecommendTags;
    private View mProgressView;
    private SbListView mListView;
    private DiscoverListHeader mDiscoverListHeader;
    private DiscoverAdapter mDiscoverAdapter;

    private RelativeLayout mTitileBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_discover, container, false);
        mListView = (SbListView) rootView.findViewById(R.id.listview);
        mProgressView = rootView.findViewById(R.id.view_progress);
        mTitileBar = (RelativeLayout) rootView.findViewById(R.id.layout_titlebar);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched here rather than in onCreateView so the base class's activity-dependent setup
        // has already run.
        doFetchActivityDataTask();
    }

    private void doFetchActivityDataTask() {

        // endTimestamp "0" asks for the first page; onLoadMore sends the last tag's updateTime
        // instead.
        String url = String.format("http://api.example/ypw/product/discover.json?phone=%s", getCurrentOptAccount());
        Map<String, String> param = Maps.newHashMap();
        param.put("userId", getUserId());
        param.put("endTimestamp", "0");

        // The base listener is given this fragment and the id from getContentId;
        // onRetryEventListener re-issues this same request.
        uiAsyncHttpPostRequest(url, param, new BaseHttpRequestListener(this){

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // Hides the list while loading, so the progress view is the only content shown.
                mProgressView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                mProgressView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                // The response is parsed as DiscoverHttpResult, and the payload handed to this
                // callback is cast to DiscoverResult.
                initViewWithData((DiscoverResult)obj);
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                // The base failure handling runs first, then the list is made visible again and a
                // long toast is shown.
                super.onHttpRequestFailed(errorCode, errorMessage, object);
                mProgressView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetryEventListener() {
                doFetchActivityDataTask();
            }

            @Override
            public int getContentId() {
                return R.id.layout_content;
            }
        }, DiscoverHttpResult.class);
    }

    /**
     * Runs once per successful first load; it also registers this fragment as the list listener,
     * so refresh and load-more can only start after the header and adapter exist.
     */
    private void initViewWithData(DiscoverResult discoverResult) {

        mDiscoveryItems = discoverResult.discoveryItems;
        mRecommendTags = discoverResult.recommendTags;
        for (TagContent entry : mRecommendTags) {
            // For example "a_|_b" becomes "a" and "b" on two lines. This must happen before the
            // tags reach the adapter.
            entry.tagName = entry.tagName.replace("_|_", "\n");
        }

        mDiscoverListHeader = new DiscoverListHeader(mContext);
        mDiscoverListHeader.setDiscoveryItems(mDiscoveryItems);
        // Header order matters: the discovery header comes first, the prompt view below it, then
        // the adapter rows.
        mListView.addHeaderView(mDiscoverListHeader);
        mListView.addHeaderView(cretateSubTitleHeaderView());

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mDiscoverAdapter = new DiscoverAdapter(mContext, mRecommendTags);
        mListView.setAdapter(mDiscoverAdapter);
    }

    private View cretateSubTitleHeaderView() {
        // Inflated with a null parent because the view is only attached as a list header.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_discover_prompt, null);
    }

    /**
     * Sends the same request as the first load. On success it updates the existing header and
     * adapter instead of adding new header views.
     */
    @Override
    public void onRefresh() {
        String url = String.format("http://api.example/ypw/product/discover.json?phone=%s", getCurrentOptAccount());
        Map<String, String> param = Maps.newHashMap();
        param.put("userId", getUserId());
        param.put("endTimestamp", "0");

        HttpRequestListener listener = new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {

            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                // The refresh indicator is stopped first, whether or not the payload is usable.
                listViewLoadFinish();
                DiscoverResult discoverResult = (DiscoverResult)obj;
                mDiscoveryItems = discoverResult.discoveryItems;
                mRecommendTags = discoverResult.recommendTags;
                for (TagContent entry : mRecommendTags) {
                    entry.tagName = entry.tagName.replace("_|_", "\n");
                }

                // The header keeps the new list so its click positions resolve against fresh
                // items.
                mDiscoverListHeader.updatetDiscoveryItems(mDiscoveryItems);
                mDiscoverAdapter.updateListData(mRecommendTags);
                mDiscoverAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
                listViewLoadFinish();
            }
        };
        uiAsyncHttpPostRequest(url, param, listener, DiscoverHttpResult.class);
    }

    /**
     * Pages backwards in time: it takes the oldest tag shown and asks for entries before its
     * timestamp.
     */
    @Override
    public void onLoadMore() {
        int size = mRecommendTags.size();
        // nothing loaded yet, so there is no timestamp to continue from
        if (size == 0) {
            listViewLoadFinish();
            return;
        }
        // The last element is the oldest loaded tag, since each page is appended at the end.
        TagContent last = mRecommendTags.get(size-1);

        String url = String.format("http://api.example/ypw/product/discover.json?phone=%s", getCurrentOptAccount());
        Map<String, String> param = Maps.newHashMap();
        param.put("userId", getUserId());
        // For example, if the last tag has updateTime 1500, the request carries endTimestamp
        // "1500".
        param.put("endTimestamp", last.updateTime+ "");
        Logger.d(TAG + " onLoadMore last item updatetime:" + last.updateTime);

        HttpRequestListener listener = new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {

            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                listViewLoadFinish();
                DiscoverResult discoverResult = (DiscoverResult)obj;
                List<TagContent> recommendTags = discoverResult.recommendTags;
                for (TagContent entry : recommendTags) {
                    entry.tagName = entry.tagName.replace("_|_", "\n");
                }
                // Appends to the list the adapter already holds, so existing rows stay and only
                // the new page is added below.
                mRecommendTags.addAll(recommendTags);
                mDiscoverAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
                listViewLoadFinish();
            }
        };
        uiAsyncHttpPostRequest(url, param, listener, DiscoverHttpResult.class);
    }

    /**
     * Called on every success and failure path of refresh and load-more, and on load-more's empty
     * early return, so neither spinner stays running.
     */
    private void listViewLoadFinish() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
}
