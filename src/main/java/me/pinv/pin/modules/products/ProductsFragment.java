/*
 * Shows the user's order list as a scrolling product list and lets them pick an order to publish.
 * A hidden WebView loads the order web page, and its client catches order-data request URLs in
 * shouldInterceptRequest. Each caught URL is fetched, posted to the app server and parsed into
 * Purchase rows. The first caught URL starts a one-off fetch thread. Later URLs are handed through
 * mLocker to a background thread blocked in wait(), which is how load-more pages and the second
 * order list (loadOutofThreeMonthData) are fetched. Picking a row starts an image-pick, edit and
 * publish chain of activities.
 */
package me.pinv.pin.modules.products;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.io.File;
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
import me.pinv.pin.modules.publish.PublishActivity;
import me.pinv.pin.modules.taobao.PickImagesActivity;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.network.bind.UploadPurchaseResult;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.utils.TimeUtil;
import me.pinv.pin.widget.ProgressView;
import me.pinv.pin.widget.listview.SbListView;

public class ProductsFragment extends BaseWebViewFragment implements AbsListView.OnScrollListener, SbListView.IXListViewListener {

    /**
     * Request codes that onActivityResult uses to tell apart the activities this fragment starts.
     * The watermark step uses the literal 40000 instead.
     */
    private static final int REQUEST_CODE_CAMERA         = 1;
    private static final int REQUEST_CODE_TAOBAO_IMAGE   = 2;
    private static final int REQUEST_PUBLISH             = 3;

    /**
     * Tags from the "extra_tags" argument. They are passed on unchanged to the publish screen.
     */
    private ArrayList<String> mArgumentTags;
    private SbListView mListView;
    private LinearLayout mTimestampLinearLayout;
    private TextView mTimestampTextView;
    private ImageView mTimestampImageView;
    private ProductListHeaderView mProductListHeaderView;
    private ProductAdapter mProductAdapter;
    private ProgressView mProgressView;
    private TextView mAlertTextView;
    private View mProductsLayout;

    private PageLoader mPageLoader;
    /**
     * mPageUrl is the last order-data URL fetched. loadNextPageData compares a newly caught URL
     * against it.
     */
    private String mPageInfo;
    /**
     * Number of next pages fetched since the last list reset. loadNextPageData compares it with
     * the page size parsed from the next-page URL.
     */
    private int mCurrentPage;
    private String mPageUrl;
    /**
     * Written by the WebView client's request thread when it catches an order URL. Loader threads
     * read it after waking from mLocker.wait.
     */
    private String mTempNextPageUrl;
    private Purchase mTempPurchase;
    private ArrayList<Purchase> mOrders = null;
    private Handler mHandler = new Handler();
    private boolean mTaobaoLogin;
    /**
     * Selects which order list the loaders treat as current. loadOutofThreeMonthData clears it
     * once it gets a URL, and loadRecentlyPageData sets it back.
     */
    private boolean mOrderUrlInThreeMonth = true;
    /**
     * mFirstLoad stays true until a first fetch returns a non-null list. mFirstFetching keeps a
     * second first-fetch thread from starting while one runs.
     */
    private AtomicBoolean mFirstLoad = new AtomicBoolean(true);
    private AtomicBoolean mFirstFetching = new AtomicBoolean(false);
    /**
     * Monitor for the handoff between loader threads, which wait on it with a timeout, and the
     * WebView client, which notifies it after storing mTempNextPageUrl.
     */
    private Object mLocker = new Object();

    /**
     * Makes showTaobaoLoginView switch to the web view only once per fragment.
     */
    boolean mHasShowedTaobaoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them mArgumentTags stays null and null is passed to the
        // publish intent.
        if (getArguments() != null) {
            mArgumentTags = getArguments().getStringArrayList("extra_tags");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mListView = (SbListView) view.findViewById(R.id.list);
        mTimestampLinearLayout = (LinearLayout) view.findViewById(R.id.layout_timestamp);
        mTimestampTextView = (TextView) view.findViewById(R.id.text_timestamp);
        mTimestampImageView = (ImageView) view.findViewById(R.id.image_icon_flag);
        mProgressView = (ProgressView) view.findViewById(R.id.process);
        mAlertTextView = (TextView) view.findViewById(R.id.text_alert);
        mProductsLayout = view.findViewById(R.id.layout_products);
        // The header is added before the adapter is set in initListViews. Row positions therefore
        // include it, and handlers subtract getHeaderViewsCount().
        mProductListHeaderView = new ProductListHeaderView(mContext);
        mListView.addHeaderView(mProductListHeaderView);
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both calls need the views from onCreateView and the WebView from the base class.
        // mPageLoader is built on the same WebView and handler.
        initListViews();
        initWebviews();
        mPageLoader = new PageLoader(mWebView, mHandler);
    }

    private void initListViews() {
        // mOrders is shared with the adapter by reference, so changing it and calling
        // notifyDataSetChanged updates the list. It must only be changed on the main thread.
        mOrders = Lists.newArrayList();
        mProductAdapter = new ProductAdapter();
        mProductAdapter.setOrders(mOrders);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mProductAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps a list position to an order index. For example, with one header, position 1
                // is mOrders[0]. Taps on the header give a negative index and are ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0 && index < mOrders.size()) {
                    // The chosen order is kept so that onActivityResult can attach it to the
                    // publish intent when the image picker returns.
                    mTempPurchase = mOrders.get(index);
                    Intent intent = new Intent(getActivity(), PickImagesActivity.class);
                    intent.putExtra("extra_good", mTempPurchase);
                    startActivityForResult(intent, REQUEST_CODE_TAOBAO_IMAGE);
                }
            }
        });
    }

    private void initWebviews() {
        mWebView.setWebViewClient(mWebViewClient);
        // Loading the order page is what drives everything else. Its order-data requests are
        // caught by mWebViewClient, which starts the first fetch.
        mWebView.loadUrl("http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=4");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sorts the list in place by createTime, oldest first, using Long comparison. A null list is
     * left alone, so failed fetches pass through unchanged.
     */
    private void sortPurchaseList(List<Purchase> orders) {
        if (orders != null) {
            Collections.sort(orders, new Comparator<Purchase>() {
                @Override
                public int compare(Purchase purchase, Purchase purchase2) {
                    return Long.valueOf(purchase.createTime).compareTo(Long.valueOf(purchase2.createTime));
                }
            });
        }
    }

    /**
     * Runs on a plain thread because getProductFromServer and loadOutofThreeMonthData block on
     * network futures and on mLocker.wait. Only the final list swap is posted to the main thread.
     */
    private void doFirstFetchDataTask(final String url) {
        Logger.d(TAG + " doFetchDataTask url:" +url);
        new Thread() {
            @Override
            public void run() {
                final List<Purchase> orders = getProductFromServer(url);
                // mFirstLoad is cleared only on success. mFirstFetching is always reset, so after
                // a failed fetch the next caught order URL starts another first fetch.
                if (orders != null)
                    mFirstLoad.set(false);
                mFirstFetching.set(false);
                // A first page of fewer than 10 orders is topped up with the second order list.
                // For example, 4 orders plus 6 from loadOutofThreeMonthData gives 10 rows, sorted
                // together.
                if (orders != null && orders.size() < 10) {
                    Logger.d(TAG + " doFetchDataTask url:" + url + " res:" +orders.size());
                    List<Purchase> outOfThreeMonthPurchases = loadOutofThreeMonthData();
                    if (outOfThreeMonthPurchases != null)
                        orders.addAll(outOfThreeMonthPurchases);
                }

                sortPurchaseList(orders);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list and the progress view are left as they were, so the
                        // spinner keeps showing until a later fetch succeeds.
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
     * Reloads the order page and waits up to 10 s for mWebViewClient to catch a URL and notify
     * mLocker. It must run off the main thread, because the posted loads need that thread while
     * this one waits.
     */
    private List<Purchase> loadRecentlyPageData() {
        Logger.d(TAG + " loadRecentlyPageData ");
        // When the other list is current, the WebView first goes to an unrelated page and comes
        // back after 3 s. The order page is thus loaded fresh rather than treated as already
        // shown.
        if (!mOrderUrlInThreeMonth) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("http://www.baidu.com");
                }
            });
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG + " loadOutofThreeMonthData run " + Thread.currentThread().getName());
                    mWebView.stopLoading();
                    mWebView.loadUrl("http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=4");
                }
            }, 3000);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=4");
                }
            });
        }
        mOrderUrlInThreeMonth = true;
        synchronized (mLocker) {
            try {
                mLocker.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // If no URL was caught within the timeout, mTempNextPageUrl keeps whatever it held before.
        // An empty value makes this return null.
        mPageUrl = mTempNextPageUrl;
        List<Purchase> purchases = null;
        if (!TextUtils.isEmpty(mPageUrl)) {
            purchases = getProductFromServer(mPageUrl);
            if (purchases != null && purchases.size() < 10) {
                List<Purchase> outOfThreeMonthPurchases = loadOutofThreeMonthData();
                if (outOfThreeMonthPurchases != null)
                    purchases.addAll(outOfThreeMonthPurchases);
            }
            sortPurchaseList(purchases);
            // A new first page resets the next-page counter used by loadNextPageData.
            mCurrentPage = 0;
        }
        return purchases;
    }

    /**
     * Two blocking steps: fetch the raw order data from the caught URL, then post it to the app
     * server. Null means that either step failed.
     */
    private List<Purchase> getProductFromServer(String url) {
        List<Purchase> purchases = null;
        String taobaoProductDataString = Utils.fetchTaobaoProductDataString(url);

        if (!TextUtils.isEmpty(taobaoProductDataString) && Utils.isTaobaoApiRequestSuccess(taobaoProductDataString))
            purchases = uploadPurchases(taobaoProductDataString);
        else
            Logger.w(TAG + " getProductFromServer taobao server response error");
        return purchases;
    }

    /**
     * Loads a local asset page through mPageLoader, then the order page with a different list
     * parameter, and waits up to 10 s for the order URL that this produces. It must run off the
     * main thread.
     */
    private List<Purchase> loadOutofThreeMonthData() {
        Logger.d(TAG + " loadOutofThreeMonthData ");
        // The call is given a 10000 ms limit. When it returns false, the order page is not
        // reloaded, and the code below works with the last value of mTempNextPageUrl.
        boolean ret = mPageLoader.loadPageUrl("file:///android_asset/test.html", 10000L);
        if (ret) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG + " loadOutofThreeMonthData run " + Thread.currentThread().getName());
                    mWebView.stopLoading();
                    mWebView.loadUrl("http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=8");
                }
            });

            synchronized (mLocker) {
                try {
                    // notify wakes a thread only if it is already waiting. A URL caught before
                    // this wait starts is therefore seen only after the full 10 s timeout.
                    mLocker.wait(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Logger.w(TAG + " PageLoader loadPageUrl test.html failed");
        }

        mPageUrl = mTempNextPageUrl;
        List<Purchase> purchases = null;
        if (!TextUtils.isEmpty(mPageUrl)) {
            // Getting a URL here makes the second list current. loadNextPageData then skips its
            // fallback to this method.
            mOrderUrlInThreeMonth = false;
            purchases = getProductFromServer(mPageUrl);
            mCurrentPage = 0;
        }
        return purchases;
    }

    private boolean isRequestSuccess(List<Purchase> purchases) {
        // Counts an empty list as failure as well as null.
        return purchases != null && purchases.size() > 0;
    }

    /**
     * Pages forward by clicking the page's "c-p-next" element with JavaScript. The next-page URL
     * the page then requests is caught by mWebViewClient and delivered through mLocker. The wait
     * runs for at most 30 s.
     */
    private List<Purchase> loadNextPageData() {
        Logger.d(TAG + " loadNextPageData enter ");
        // Cleared first so that an empty value after the wait means no new URL arrived.
        mTempNextPageUrl = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();
                mWebView.loadUrl("javascript:document.getElementsByClassName(\"c-p-next\")[0].click()");
            }
        });

        synchronized (mLocker) {
            try {
                mLocker.wait(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG + " loadNextPageData mTempNextPageUrl:" + mTempNextPageUrl);
        List<Purchase> purchases = null;
        String url = mTempNextPageUrl;
        if (!TextUtils.isEmpty(url)) {
            int nextPageSize = Utils.getPageSizeFromUrl(url);
            Logger.d(TAG + " loadNextPageData nextPageSize: " + nextPageSize);
            // getPageSizeFromUrl acts as the page limit. For example, if it returns 3 while
            // mCurrentPage is 0, page data is fetched and mCurrentPage becomes 1. After three
            // fetches the limit is reached.
            if (nextPageSize > mCurrentPage) {
                purchases = getProductFromServer(url);
                mCurrentPage++;
            } else {
                // At the limit, the page requested its current URL again, which is taken as the
                // end of this list. The second list is then loaded instead.
                if (url.equals(mPageUrl))
                    purchases = loadOutofThreeMonthData();
            }
            mPageUrl = mTempNextPageUrl;
        } else {
            // With no URL caught, the fallback to the second list happens only while the first
            // list is current, so it is not repeated on every load-more.
            if (mOrderUrlInThreeMonth) {
                purchases = loadOutofThreeMonthData();
                if (isRequestSuccess(purchases))
                    mOrderUrlInThreeMonth = false;
            }
        }
        return purchases;
    }

    /**
     * Posts the raw order JSON to the app server and blocks until its parsed reply arrives. The
     * RequestFuture is both the success and the error listener of the request. Volley delivers
     * responses on the main thread by default, so this must be called from a background thread.
     */
    private List<Purchase> uploadPurchases(final String purchasesJson) {
        Logger.d(TAG + " uploadPurchases purchasesJson:" + purchasesJson);
        String url = String.format("http://api.example/ypw/purchase/upload.json?phone=%s", getCurrentOptAccount());
        RequestFuture<UploadPurchaseResult>future = RequestFuture.newFuture();
        GsonRequest<UploadPurchaseResult> request = new GsonRequest<UploadPurchaseResult>(Request.Method.POST,
                url, future, future, UploadPurchaseResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = Maps.newHashMap();
                params.put("purchases", purchasesJson);
                params.put("source", "1");
                params.put("bindingId", "");
                params.put("bindingPlatform", "1");  //taobao 平台
                return params;
            }
        };
        exeRequest(request);

        try {
            // Returns null on a failed result, a timeout after 30 s, an interruption or a request
            // error. Callers treat null as "no orders".
            UploadPurchaseResult result= future.get(30 , TimeUnit.SECONDS);
            if (result != null && !result.isFailed())
                return result.data.purchases;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG + " uploadPurchases ", e);
        }
        return null;
    }

    private void notifyEnterTaobaoLoginPage() {

    }

    private void notifyTaobaoLoginSuccess() {

    }

    private void showTaobaoLoginView() {
        Logger.d(TAG + " showTaobaoLoginView ");
        // Runs from the WebView's request thread, so view changes are posted to the handler. The 1
        // s delay lets the login page start drawing before it is shown.
        if (!mHasShowedTaobaoView) {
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

    private void showProgressView() {
        Logger.d(TAG + " showProgressView ");
        // Switches back to the list with a spinner and reloads the order page. That reload leads
        // to a new order URL being caught.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProductsLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                mWebView.loadUrl("http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=4");
            }
        }, 1000);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(11)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse resp = super.shouldInterceptRequest(view, url);
            Logger.d(  TAG + " shouldInterceptRequest url:" + url);
            if (Utils.isTaobaoLoginPage(url)) {
                showTaobaoLoginView();
            } else {
                // URLs seen while the login flow runs are skipped, so only order-data requests
                // from a signed-in page are used.
                if (!Utils.isTaobaoLoging(url) && Utils.isTaobaoOrderRequest(url)) {
                    Logger.d(  TAG + " shouldInterceptRequest url:" + url + " mFirstLoad:" + String.valueOf(mFirstLoad));
                    if (mFirstLoad.get()) {
                        // compareAndSet lets only one first-fetch thread start, even when the page
                        // requests several order URLs in a row.
                        if (mFirstFetching.compareAndSet(false, true))
                            doFirstFetchDataTask(url);
                    } else {
                        // hand the intercepted order url to the thread waiting on mLocker
                        mTempNextPageUrl = url;
                        synchronized (mLocker) {
                            mLocker.notify();
                        }
                    }
                }

            }
            return resp;
        }

        public void loadPageUrl(String url) {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d( TAG + " onPageStarted url:" + url + " " + System.currentTimeMillis());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on the main thread, so views can be changed directly here, unlike in
            // shouldInterceptRequest.
            super.onPageFinished(view, url);
            Logger.d( TAG + " onPageFinished url:" + url + " " + System.currentTimeMillis() + "  " + Thread.currentThread().getName());
            // After a successful login the list and spinner are shown again. The order page that
            // follows then triggers the first fetch.
            if (Utils.isTaobaoLoginSuccess(url)) {
                mProductsLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            }
            // Every finished URL is passed to mPageLoader, including the local asset page that
            // loadOutofThreeMonthData loads through it.
            mPageLoader.notifyPagerEnd(url);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the photo path goes to the watermark screen, both as a string and as a
        // file Uri.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            Logger.d(TAG + " onActivityResult path:" + path);
            Intent imageFilterIntent = new Intent(mContext, WatermarkActivity.class);
            imageFilterIntent.putExtra("path", path);
            imageFilterIntent.putExtra("uri", Uri.fromFile(new File(path)));
            startActivityForResult(imageFilterIntent, 40000);
        } else if (requestCode == 40000 && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("path");
            Intent intent = new Intent(mContext, PublishActivity.class);
            intent.putStringArrayListExtra("extra_paths", Lists.newArrayListWithObjects(new String[]{filePath}));
            intent.putExtra("extra_good", mTempPurchase);
            intent.putStringArrayListExtra("extra_tags", mArgumentTags);
            startActivity(intent);
            getActivity().finish();
        } else if (requestCode == REQUEST_PUBLISH && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        } else if(requestCode == REQUEST_CODE_TAOBAO_IMAGE && resultCode  == Activity.RESULT_OK){
            ArrayList<String> imagePaths = data.getStringArrayListExtra("activity_result_extra_images");
            Intent intent = new Intent(mContext, PublishActivity.class);
            intent.putStringArrayListExtra("extra_paths", imagePaths);
            intent.putExtra("extra_good", mTempPurchase);
            intent.putStringArrayListExtra("extra_tags", mArgumentTags);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first data row is at the top. The floating timestamp bar is hidden once that row has
        // scrolled up by more than the header height plus 15 dp, and shown otherwise.
        if (firstVisibleItem == mListView.getHeaderViewsCount()) {
            View v = view.getChildAt(0);
            int height = mProductListHeaderView.getHeight() + AppUtil.dp2px(mContext, 15.0F);
            if (v != null && Math.abs(v.getTop()) >= height) {
                if (mTimestampLinearLayout.getVisibility() == View.VISIBLE)
                    mTimestampLinearLayout.setVisibility(View.GONE);
            } else {
                if (mTimestampLinearLayout.getVisibility() == View.GONE)
                    mTimestampLinearLayout.setVisibility(View.VISIBLE);
            }
            updateTimestampView(firstVisibleItem);
        } else if (firstVisibleItem < mListView.getHeaderViewsCount()) {
            if (mTimestampLinearLayout.getVisibility() == View.VISIBLE)
                mTimestampLinearLayout.setVisibility(View.GONE);
        } else {
            updateTimestampView(firstVisibleItem);
        }
    }

    /**
     * Ends both list animations. It runs after every load-more, including ones that returned
     * nothing, so the footer does not stay in its loading state.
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
        // loadNextPageData blocks for up to 30 s or more on mLocker and network futures, so it
        // runs in doInBackground. The results are appended on the main thread in onPostExecute.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new PoolAsyncTask<Void, Integer, List<Purchase>>() {

                    @Override
                    protected List<Purchase> doInBackground(Void... params) {
                        return loadNextPageData();
                    }

                    @Override
                    protected void onPostExecute(List<Purchase> purchases) {
                        // Pages are appended in fetch order and are not re-sorted against rows
                        // already shown.
                        if (purchases != null) {
                            Logger.d(TAG + " Pullup updateUI size:" + purchases.size());
                            mOrders.addAll(purchases);
                            mProductAdapter.notifyDataSetChanged();
                        }
                        onLoad();
                    }
                }.execute();
            }
        }, 2000);
    }

    /**
     * Converts a list position to an order index by subtracting the header count. It shows that
     * order's billTime as year and month, with the flag icon the adapter gives for the same index.
     */
    private void updateTimestampView(int position) {
        int pos = position - mListView.getHeaderViewsCount();
        Purchase purchase = mOrders.get(pos);
        String dataStr = TimeUtil.time2YearMonthString(purchase.billTime);
        mTimestampTextView.setText(dataStr);
        mTimestampImageView.setImageResource(mProductAdapter.getImageFlagByPosition(pos));
    }
}
