/*
 * Shows the current account's profile header and its product list, with data from HTTP POST
 * requests. Each onStart runs a full load behind a progress view, and a successful response goes
 * to initViewWithData, which fills the header, the empty view and the adapter. Pull-to-refresh
 * reloads the first page and replaces mProducts in place. Load-more appends the next page, keyed
 * by the last product's updateTime. displayFooter, addFooter and removeFooter set the end footer
 * and the pull-load flag from the loaded count. Local broadcasts for deletes and profile changes
 * trigger an automatic refresh while the view exists.
 */
package me.pinv.pin.shaiba.modules.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Map;

import me.pinv.pin.app.base.BaseHttpRequestListener;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfo;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfoHttpResult;
import me.pinv.pin.shaiba.modules.settings.SettingsActivity;
import me.pinv.pin.shaiba.modules.shaiba.BaseTabFragment;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.widget.toplistview.TopFillListView;

public class MineFragment extends BaseTabFragment implements TopFillListView.IXListViewListener {
    /**
     * Sent as "size" in every request and compared with mProducts.size() in displayFooter, so
     * fewer than 20 loaded products means no further page is offered.
     */
    private static final int MAX_PAGE_SIZE = 20;
    private View mProgressView;
    private View mListLayout;
    private TopFillListView mListView;
    private List<Product> mProducts;
    private MineListHeader mMineListHeader;
    private MineEmptyView mMineEmptyView;
    private MineAdapter mIssueAdapter;
    private View mFooterView;
    /**
     * A Handler built with no Looper argument is bound to the thread that constructs the fragment,
     * and mReceiver posts its refresh through it.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and handed to the adapter, so later clear and addAll
        // calls change the rows the adapter shows.
        mProducts = Lists.newArrayList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mime, container, false);
        mListLayout = view.findViewById(R.id.layout_listview);
        mListView = (TopFillListView) view.findViewById(R.id.listview);
        mMineEmptyView = (MineEmptyView) view.findViewById(R.id.empty_view_mine);
        mProgressView = view.findViewById(R.id.view_progress);

        view.findViewById(R.id.text_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this process with one of these two actions reach mReceiver; this registration is
        // paired with the unregister in onDestroyView.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_delete_resource");
        intentFilter.addAction("action_profile_changed");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment reloads the first page and shows the
        // progress view again.
        doFetchMimeDataTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        // Dropping these references makes initViewWithData and addFooter create and attach fresh
        // views to the next view's list instead of reusing ones attached to the destroyed list.
        mMineListHeader = null;
        mFooterView = null;
    }

    private void doFetchMimeDataTask() {
        String url = String.format("https://app.example/ypw/product/list.json?phone=%s", getCurrentOptAccount());
        // An endtime of 0 sends an empty endTimestamp, the same first-page request that onRefresh
        // sends.
        Map<String, String> map = buildHttpRequestHashMap(0);
        uiAsyncHttpPostRequest(url, map, new BaseHttpRequestListener(this) {

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                mProgressView.setVisibility(View.VISIBLE);
                mListLayout.setVisibility(View.GONE);
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                mProgressView.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);
                PersonalInfo personalInfo = (PersonalInfo) obj;
                initViewWithData(personalInfo);
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                super.onHttpRequestFailed(errorCode, errorMessage, object);
                mProgressView.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);
                // The list layout is shown again on failure, so content from an earlier load stays
                // visible under the toast.
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetryEventListener() {
                // The retry hook on BaseHttpRequestListener simply repeats this whole request,
                // progress view included.
                doFetchMimeDataTask();
            }

            @Override
            public int getContentId() {
                return R.id.layout_listview;
            }
        }, PersonalInfoHttpResult.class);
    }

    private void initViewWithData(PersonalInfo personalInfo) {
        // The header is built and added once per view and is added before setAdapter is called.
        if (mMineListHeader == null) {
            mMineListHeader = new MineListHeader(mContext);
            mListView.addHeaderView(mMineListHeader);
        }
        mMineListHeader.setPersonalInfo(personalInfo);
        mListView.setPullRefreshEnable(true);
        // Pull-refresh, load-more and this listener are only wired after the first successful
        // load, which is why onRefresh and onLoadMore use mMineListHeader and mIssueAdapter
        // without null checks.
        mListView.setXListViewListener(this);

        mListView.setAutoLoadEnable(true);
        mListView.setPullLoadEnable(true);

        // The existing list is refilled rather than replaced, keeping the instance the adapter
        // already holds.
        mProducts.clear();
        mProducts.addAll(personalInfo.products);

        mMineEmptyView.setPersonalInfo(personalInfo);

        if (mIssueAdapter == null) {
            mIssueAdapter = new MineAdapter(this, mProducts);
        } else {
            mIssueAdapter.mProducts = mProducts;
        }

        mListView.setAdapter(mIssueAdapter);

        // May switch pull-load back off right after it was enabled above, depending on how many
        // products came back.
        displayFooter();

        mIssueAdapter.notifyDataSetChanged();
    }

    private void displayFooter() {
        // For example, 5 products turn pull-load off and add the end footer, 0 products turn it
        // off and remove the footer, and 20 or more leave both unchanged.
        if (mProducts.size() < MAX_PAGE_SIZE) {
            if (!mProducts.isEmpty()) {
                // disable pull to load
                mListView.setPullLoadEnable(false);
                addFooter();
            } else {
                mListView.setPullLoadEnable(false);
                removeFooter();
            }
        }
    }

    @Override
    public void onRefresh() {
        String url = String.format("https://app.example/ypw/product/list.json?phone=%s", getCurrentOptAccount());
        Map<String, String> map = buildHttpRequestHashMap(0);
        // Uses a plain HttpRequestListener with an empty onPreHttpRequest, so no progress view is
        // shown; the list's own refresh indicator is stopped on success or failure.
        uiAsyncHttpPostRequest(url, map, new HttpRequestListener() {

            @Override
            public void onPreHttpRequest(GsonRequest request) {
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {

                mListView.stopRefresh();

                PersonalInfo personalInfo = (PersonalInfo) obj;
                // The header is updated even when the response has no products.
                mMineListHeader.setPersonalInfo(personalInfo);

                List<Product> products = personalInfo.products;
                // A null or empty product list leaves the rows already shown in place.
                if (products != null && products.size() > 0) {
                    mProducts.clear();
                    mProducts.addAll(products);
                    mIssueAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(true);
                    mListView.setAutoLoadEnable(true);
                    displayFooter();
                }
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                mListView.stopRefresh();
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
            }
        }, PersonalInfoHttpResult.class);
    }

    @Override
    public void onLoadMore() {
        // The updateTime of the last loaded product becomes endTimestamp, so mProducts must hold
        // at least one item here.
        Product product = mProducts.get(mProducts.size() - 1);
        String url = String.format("https://app.example/ypw/product/list.json?phone=%s", getCurrentOptAccount());
        Map<String, String> map = buildHttpRequestHashMap(product.updateTime);
        uiAsyncHttpPostRequest(url, map, new HttpRequestListener() {

            @Override
            public void onPreHttpRequest(GsonRequest request) {
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {

                mListView.stopLoadMore();

                PersonalInfo personalInfo = (PersonalInfo) obj;
                List<Product> products = personalInfo.products;
                if (products != null && !products.isEmpty()) {
                    mProducts.addAll(products);
                    mIssueAdapter.notifyDataSetChanged();
                    mListView.setAutoLoadEnable(true);
                    mListView.setPullLoadEnable(true);

                    // After an append, displayFooter checks the new total, so 20 existing plus 7
                    // new gives 27 and leaves load-more enabled.
                    displayFooter();
                } else {
                    // An empty page ends paging: auto and pull loading are turned off and the end
                    // footer is shown.
                    mListView.setAutoLoadEnable(false);
                    mListView.setPullLoadEnable(false);
                    addFooter();
                }
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                mListView.stopLoadMore();
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
            }

        }, PersonalInfoHttpResult.class);
    }

    /**
     * Builds the shared request body; an endtime of 0 gives an empty endTimestamp, while 1500
     * gives "1500", and size is always "20".
     */
    private Map<String, String> buildHttpRequestHashMap(long endtime) {
        Map<String, String> params = Maps.newHashMap();
        params.put("size", MAX_PAGE_SIZE + "");
        params.put("startTimestamp", "");
        params.put("endTimestamp", endtime > 0 ? String.valueOf(endtime) : "");
        params.put("tag", "");
        params.put("listType", "1");
        params.put("friendId", ConfigSet.getString("userid"));
        return params;
    }

    private void listViewLoadFinish() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private void addFooter() {
        // Idempotent: the footer is inflated and attached only when none is attached, so repeated
        // calls add a single footer.
        if (mFooterView == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_end, null);
            mFooterView = view;
            mListView.addFooterView(mFooterView);
        }
    }

    private void removeFooter() {
        // Clearing mFooterView after removal lets a later addFooter attach a new footer.
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
            mFooterView = null;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh is posted to mHandler instead of running inside onReceive, so
            // autoRefresh runs later on the handler's looper thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListView.autoRefresh();
                }
            });
        }
    };
}
