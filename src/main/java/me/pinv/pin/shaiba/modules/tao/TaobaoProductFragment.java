/*
 * Loads the Taobao mobile order list in a WebView and watches the order-data requests the page
 * makes. It turns the data behind those requests into purchases the user can pick from. The
 * WebViewClient checks each request URL: a login page brings the WebView forward, and an order
 * request either starts the first fetch or hands its URL to a background thread waiting on
 * mLocker. That thread fetches the raw order data and uploads it to the app's server in a blocking
 * Volley request, which returns parsed purchases that are posted to the UI thread for the list.
 * More pages come from clicking the page's next button through JavaScript and waiting for the next
 * order URL; a tapped row goes back to the hosting activity as its result.
 */
package me.pinv.pin.shaiba.modules.tao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseWebViewFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.modules.products.taobao.Utils;
import me.pinv.pin.modules.products.web.PageLoader;
import me.pinv.pin.modules.products.widget.ProductListHeaderView;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.network.bind.UploadPurchaseResult;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.utils.TimeUtil;
import me.pinv.pin.widget.listview.SbListView;

/**
 * Scroll callbacks drive the date bar shown above the list, and the pull-up listener pages in more
 * orders.
 */
public class TaobaoProductFragment extends BaseWebViewFragment implements  AbsListView.OnScrollListener, SbListView.IXListViewListener{


    private PageLoader mPageLoader;
    private TextView mTimestampTextView;
    private ImageView mTimestampImageView;
    private View mProgressView;

    private SbListView mListView;
    private ProductListHeaderView mProductListHeaderView;
    private LinearLayout mTimestampLinearLayout;
    /**
     * Shared with the adapter by reference and changed only in tasks run on the UI thread, each
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Purchase> mOrders = null;
    private TaobaoProductAdapter mProductAdapter;
    /**
     * Created with the fragment on the UI thread; background threads post every WebView and view
     * change through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays true until the second order list has been loaded; while true, a load-more that catches
     * no new order URL falls back to loadOutofThreeMonthData.
     */
    private boolean mOrderUrlInThreeMonth = true;
    /**
     * Order URL of the page fetched last; a caught URL equal to it, with no larger page number,
     * means paging has come back to the same page.
     */
    private   String mPageUrl;
    /**
     * Written by the WebView client when it catches a later order request, and read by the waiting
     * thread after mLocker wakes it or its wait times out.
     */
    private String mTempNextPageUrl;
    private View mProductsLayout;
    private TextView mAlertTextView;
    /**
     * True until a first fetch returns a non-null list; it decides whether a caught order URL
     * starts a fetch or wakes a waiting thread.
     */
    private AtomicBoolean mFirstLoad = new AtomicBoolean(true);
    private Object mLocker = new Object();
    /**
     * Pages fetched by loadNextPageData since loadOutofThreeMonthData last reset it to 0.
     */
    private int mCurrentPage;
    /**
     * Makes showTaobaoLoginView switch the views only once, however many login-page requests are
     * caught.
     */
    boolean mHasShowedTaobaoView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the activity without setting a result.
                getActivity().finish();
            }
        });

        mListView = (SbListView) view.findViewById(R.id.list);
        mTimestampLinearLayout = (LinearLayout) view.findViewById(R.id.layout_timestamp);
        mTimestampTextView= (TextView) view.findViewById(R.id.text_timestamp);
        mTimestampImageView = (ImageView) view.findViewById(R.id.image_icon_flag);
        mProgressView = view.findViewById(R.id.view_progress);
        mAlertTextView = (TextView) view.findViewById(R.id.text_alert);
        mProductsLayout = view.findViewById(R.id.layout_products);
        mProductListHeaderView  = new ProductListHeaderView(mContext);
        // Added here, before onActivityCreated sets the adapter, because older ListView versions
        // reject headers added after setAdapter.
        mListView.addHeaderView(mProductListHeaderView);
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListViews();
        initWebviews();
        // Assigned in the same UI-thread call that starts loading, so onPageFinished, which runs
        // later on the UI thread, always finds it set.
        mPageLoader = new PageLoader(mWebView,mHandler);
    }

    private void initListViews() {
        mOrders = Lists.newArrayList();
        mProductAdapter = new TaobaoProductAdapter();
        mProductAdapter.setOrders(mOrders);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mProductAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions include the header rows. With one header, position 1 is order 0,
                // and the header itself gives -1, which the range check ignores.
                int orderIndex = position - mListView.getHeaderViewsCount();
                if (orderIndex >= 0 && orderIndex < mOrders.size()) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(TaobaoProductsActivity.ACTIVITY_RESULT_EXTRA_TAOBAO_PRODUCT,mOrders.get(orderIndex));
                    getActivity().setResult(Activity.RESULT_OK,resultIntent);
                    getActivity().finish();
                }
            }
        });
    }

    private void initWebviews() {
        mWebView.setWebViewClient(mWebViewClient);
        // Opens the first order list; every later step follows from the requests this page makes.
        mWebView.loadUrl("https://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=4");
    }

    private WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse resp = super.shouldInterceptRequest(view, url);
            Logger.d(TAG + " shouldInterceptRequest url:" + url);
            if (Utils.isTaobaoLoginPage(url)) {
                showTaobaoLoginView();
            } else if (!Utils.isTaobaoLoging(url)) {
                if (Utils.isTaobaoOrderRequest(url)) {
                    Logger.d(TAG + " shouldInterceptRequest url:" + url + " mFirstLoad:" + mFirstLoad);
                    if (mFirstLoad.get() ) {
                        doFirstFetchDataTask(url);
                    } else {
                        // Hand the captured order page URL to the thread waiting on mLocker
                        mTempNextPageUrl = url;
                        // notify wakes only a thread that is already waiting; if none is, the URL
                        // stored above is still read once a later wait times out.
                        synchronized (mLocker){
                            mLocker.notify();
                        }
                    }
                }
            }
            return  resp;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d(TAG + " onPageStarted url:" + url + " " + System.currentTimeMillis());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d(TAG + " onPageFinished url:" + url + " " + System.currentTimeMillis() + "  " + Thread.currentThread().getName());
            // After login the list replaces the WebView, and the progress view stays up until the
            // first fetch posts its orders.
            if (Utils.isTaobaoLoginSuccess(url)) {
                mProductsLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            }
            // Called for every finished page, not only order pages.
            mPageLoader.notifyPagerEnd(url);
        }


    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Sorts oldest first by createTime: 100 before 200, since the comparison gives a negative
     * value. A null list is left as it is.
     */
    private void sortPurchaseList(List<Purchase> orders) {
        if(null != orders){
            Collections.sort(orders, new Comparator<Purchase>() {
                public int compare(Purchase p1,
                                   Purchase p2) {
                    return Long.valueOf(p1.createTime).compareTo(p2.createTime);
                }
            });
        }
    }


    private void doFirstFetchDataTask(String url) {
        Logger.d(TAG + " doFetchDataTask url:" + url);
        final String requestUrl = url;
        // A plain thread, because the fetch blocks on the network and may also wait on mLocker.
        new Thread(){
            @Override
            public void run() {
                final List<Purchase>  orders = getProductFromServer(requestUrl);
                // Once any list arrives, later order requests are routed to waiting threads
                // instead of starting new fetches.
                if (orders!=null )
                    mFirstLoad.set(false);
                // A short first list also pulls in the second order list. For example, 7 orders
                // fall below 10, so older purchases are appended before sorting.
                if (orders!=null && orders.size() < 10) {
                    Logger.d(TAG + " doFetchDataTask url:" + requestUrl + " res:" + orders.size());
                    List<Purchase> outOfThreeMonthPurchases = loadOutofThreeMonthData();
                    if (outOfThreeMonthPurchases != null) {
                        orders.addAll(outOfThreeMonthPurchases);
                    }
                }

                sortPurchaseList(orders);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a null result the list and the progress view are left unchanged.
                        if (orders != null) {
                            mOrders.clear();
                            mOrders.addAll(orders);
                            mProductAdapter.notifyDataSetChanged();
                            mProgressView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns null if the Taobao response is empty, Taobao reports a failure, or the upload fails;
     * otherwise it returns the purchases the server sends back.
     */
    private List<Purchase> getProductFromServer(String url) {
        List<Purchase> purchases = null;
        String taobaoProductDataString = Utils.fetchTaobaoProductDataString(url);
        if (!TextUtils.isEmpty(taobaoProductDataString) && Utils.isTaobaoApiRequestSuccess(taobaoProductDataString)) {
            purchases = uploadPurchases(taobaoProductDataString);
        } else {
            Logger.w(TAG + " getProductFromServer taobao server response error");
        }
        return purchases;
    }

    private List<Purchase> loadOutofThreeMonthData() {
        Logger.d(TAG + " loadOutofThreeMonthData ");
        // Waits through mPageLoader for a local asset page to load before the WebView is pointed
        // at the second order list.
        boolean loaded = mPageLoader.loadPageUrl("file:///android_asset/test.html", 10000);
        if(loaded){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG + " loadOutofThreeMonthData run " + Thread.currentThread().getName());
                    // WebView calls must run on the UI thread, so the switch is posted while this
                    // thread waits below for up to 10 seconds.
                    mWebView.stopLoading();
                    mWebView.loadUrl("https://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=8");

                }
            });

                synchronized (mLocker) {
                    try {
                        mLocker.wait(TimeUnit.SECONDS.toMillis(10));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

        } else {
            Logger.w(TAG + " PageLoader loadPageUrl test.html failed");
        }
        // Read whether the wait was notified or timed out; if no order URL was stored, the result
        // is null.
        mPageUrl = mTempNextPageUrl;
        List<Purchase> purchases = null;
        if ( !TextUtils.isEmpty(mPageUrl)) {
            // From here on paging runs in the second list, so the page count starts again at 0.
            mOrderUrlInThreeMonth = false;
            purchases = getProductFromServer(mPageUrl);
            mCurrentPage = 0;
        }
        return purchases;
    }

    private List<Purchase> loadNextPageData() {
        Logger.d(TAG + " loadNextPageData enter ");
        // Cleared first, so an empty value after the wait means no order request was caught within
        // 30 seconds.
        mTempNextPageUrl = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();
                // Clicks the page's first next-page element; the order request that follows is
                // caught by shouldInterceptRequest, which wakes this thread.
                mWebView.loadUrl("javascript:document.getElementsByClassName(\"c-p-next\")[0].click()");
            }
        });
        synchronized (mLocker){
            try {
                mLocker.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG + " loadNextPageData mTempNextPageUrl:" + mTempNextPageUrl);
        List<Purchase> purchases = null;
        String url = mTempNextPageUrl;
        if (!TextUtils.isEmpty(url)) {
            int nextPageSize = Utils.getPageSizeFromUrl(url);
            Logger.d(TAG + " loadNextPageData nextPageSize: " + nextPageSize );
            // A page is fetched only while the number read from its URL is larger than
            // mCurrentPage. For example, with mCurrentPage 0 and a URL value of 2, the page is
            // fetched and the count becomes 1.
            if (nextPageSize > mCurrentPage) {
                purchases = getProductFromServer(url);
                mCurrentPage ++;
            } else if (url.equals(mPageUrl)) {
                purchases = loadOutofThreeMonthData();
            }
            mPageUrl = mTempNextPageUrl;
        } else if (mOrderUrlInThreeMonth) {
            purchases = loadOutofThreeMonthData();
            if (isRequestSuccess(purchases)) {
                mOrderUrlInThreeMonth = false;
            }
        }

        return purchases;
    }


    /**
     * Blocks the calling thread for up to 30 seconds. It must run off the UI thread, because
     * Volley delivers the response to the future on the main thread.
     */
    private List<Purchase> uploadPurchases(final String purchasesJson) {
        Logger.d(TAG + " uploadPurchases purchasesJson:" + purchasesJson);
        String url = String.format("https://api.example/ypw/purchase/upload.json?phone=%s", getCurrentOptAccount());

        RequestFuture<UploadPurchaseResult> future = RequestFuture.newFuture();
        GsonRequest<UploadPurchaseResult> request = new GsonRequest<UploadPurchaseResult>(Request.Method.POST, url, future, future, UploadPurchaseResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the raw Taobao JSON unchanged, along with fixed source and binding fields.
                HashMap<String, String> params = Maps.newHashMap();
                params.put("purchases", purchasesJson);
                params.put("source", "1");
                params.put("bindingId", "");
                params.put("bindingPlatform", "1");
                return params;
            }
        };
        exeRequest(request);
        try {
            UploadPurchaseResult result = future.get(30, TimeUnit.SECONDS);
            // A timeout, an interrupt, a request error or a failed result all end in null.
            if (result != null && !result.isFailed()) {
                return result.data.purchases;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG + " uploadPurchases ", e);
        }
        return null;
    }

    private boolean isRequestSuccess(List<Purchase> purchases) {
        return purchases != null && purchases.size() > 0;
    }

    /**
     * Brings the WebView forward after 1 second so the user can log in to Taobao.
     */
    private void showTaobaoLoginView(){
        Logger.d(TAG + " showTaobaoLoginView ");
        if(!mHasShowedTaobaoView){
            mHasShowedTaobaoView = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProductsLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mProgressView.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While the first order row is on top, the date bar hides once that row, the first
        // visible child, is at least the header height plus 15 dp from the top.
        if(firstVisibleItem == mListView.getHeaderViewsCount()){
            View view = absListView.getChildAt(0);
            int height = mProductListHeaderView.getHeight() + AppUtil.dp2px(mContext, 15);
            if(view != null && Math.abs(view.getTop()) >= height) {
                if (mTimestampLinearLayout.getVisibility()  == View.VISIBLE) {
                    mTimestampLinearLayout.setVisibility(View.GONE);
                }

            } else {
                if (mTimestampLinearLayout.getVisibility() == View.GONE) {
                    mTimestampLinearLayout.setVisibility(View.VISIBLE);
                }

            }
            updateTimestampView(firstVisibleItem);
        } else if(firstVisibleItem < mListView.getHeaderViewsCount()){
            if (mTimestampLinearLayout.getVisibility() == View.VISIBLE) {
                mTimestampLinearLayout.setVisibility(View.GONE);
            }

        } else {
            // Deeper rows only refresh the bar's text and icon for the top visible order.
            updateTimestampView(firstVisibleItem);
        }
    }

    /**
     * Ends both the refresh and load-more indicators and sets the refresh-time label to fixed
     * text.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, because loadNextPageData can wait up to 30 seconds on
                // mLocker and then on the network.
                new PoolAsyncTask<Void, Integer, List<Purchase>>() {
                    @Override
                    protected List<Purchase> doInBackground(Void... params) {
                        return loadNextPageData();
                    }

                    @Override
                    protected void onPostExecute(List<Purchase> purchases_) {
                        // New pages are appended without sorting. The footer is reset even when
                        // nothing arrived, so the user can pull again.
                        if (purchases_ != null) {
                            Logger.d(TAG + " Pullup updateUI size:" + purchases_.size());
                            mOrders.addAll(purchases_);
                            mProductAdapter.notifyDataSetChanged();
                        }
                            onLoad();
                    }
                }.execute();
            }
        }, 2000);
    }

    private void updateTimestampView(int firstVisibleItem) {
        // Turns the first visible row position into an order index. The label shows the year and
        // month of billTime, while the list is sorted by createTime.
        int position = firstVisibleItem - mListView.getHeaderViewsCount();
        Purchase purchase = mOrders.get(position);
        String dataStr = TimeUtil.time2YearMonthString(purchase.billTime);
        mTimestampTextView.setText(dataStr);
        mTimestampImageView.setImageResource(mProductAdapter.getImageFlagByPosition(position));
    }
}
