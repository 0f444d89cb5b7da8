/*
 * Shows the products screen, made of a pull list of Purchase rows loaded from the content provider
 * through a CursorLoader under a header view, plus a WebView created in code and placed in a
 * container layout. As the list scrolls, a floating bar shows the year-month and dot color of the
 * top visible purchase row, and it hides while the header is still at the top. The WebView and the
 * loader are set up in onActivityCreated and torn down in onDestroyView, and creating the WebView
 * first removes any earlier one, so at most one exists at a time. The cancel button finishes the
 * activity.
 */
package me.pinv.pin.modules.products;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.modules.products.widget.ProductListHeaderView;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.provider.table.PurchaseTable;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.utils.TimeUtil;
import me.pinv.pin.widget.ProgressView;
import me.pinv.pin.widget.common.pulltorefresh.extend.PullOnlyListView;

public class ProductListFragment extends BaseUIFragment implements AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The same id starts the loader in onActivityCreated and destroys it in onDestroyView.
     */
    private final int LOAD_ID_PRODUCT = 1;

    private PullOnlyListView mListView;
    private ProgressView mProgressView;
    private TextView mAlertTextView;
    private ProductListHeaderView mProductListHeaderView;
    private View mProductsLayout;//"我的产品"内容区域

    private WebView mDynaticWebView;
    private RelativeLayout mContainerLayout;//动态加载webview的容器

    private LinearLayout mTimestampLinearLayout;
    private TextView mTimestampTextView;
    private ImageView mTimestampImageView;

    private ProductListAdapter mProductAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mContainerLayout = (RelativeLayout) view.findViewById(R.id.layout_container);
        mListView = (PullOnlyListView) view.findViewById(R.id.list);
        mTimestampLinearLayout = (LinearLayout) view.findViewById(R.id.layout_timestamp);
        mTimestampTextView = (TextView) view.findViewById(R.id.text_timestamp);
        mTimestampImageView = (ImageView) view.findViewById(R.id.image_icon_flag);
        mProgressView = (ProgressView) view.findViewById(R.id.process);
        mAlertTextView = (TextView) view.findViewById(R.id.text_alert);
        mProductsLayout = view.findViewById(R.id.layout_products);
        mProductListHeaderView = new ProductListHeaderView(mContext);
        // The header is added here in onCreateView, before onActivityCreated sets the adapter,
        // because older Android versions reject headers added after setAdapter.
        mListView.addHeaderView(mProductListHeaderView);
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListViews();
        // Cookies are turned on before the WebView is created.
        CookieManager.getInstance().setAcceptCookie(true);
        dynamicLoadWebview();
        // initLoader reuses an existing loader with this id or creates one through onCreateLoader;
        // the results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOAD_ID_PRODUCT, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is removed and destroyed with the view so its native resources are released,
        // and the loader is destroyed so it stops delivering cursors to a view that no longer
        // exists.
        removeDynamicWebViewIfNeed();
        getLoaderManager().destroyLoader(LOAD_ID_PRODUCT);
    }

    private void initListViews() {
        mProductAdapter = new ProductListAdapter(this);
        mListView.setAdapter(mProductAdapter);
    }

    private void dynamicLoadWebview() {
        // Removes any earlier instance first, so repeated calls never leave two WebViews in the
        // container.
        removeDynamicWebViewIfNeed();
        mDynaticWebView = generateDynamicWebView();
        mContainerLayout.addView(mDynaticWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeDynamicWebViewIfNeed() {
        if (mDynaticWebView != null) {
            mContainerLayout.removeView(mDynaticWebView);
            // destroy is called only after the WebView has been taken out of the view hierarchy,
            // as the WebView API requires.
            mDynaticWebView.destroy();
            mDynaticWebView = null;
        }
    }

    private WebView generateDynamicWebView() {
        WebView webView = new WebView(mContext);
        WebSettings webSettings = webView.getSettings();
        // Uses cached content whenever it exists, even if expired, and goes to the network only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Stores the app cache in the application's cache directory.
        String appCachePath = getActivity().getApplication().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        return webView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String order = "createTime desc";
        // Queries every column of the purchase table with no filter, newest createTime first.
        return new CursorLoader(getActivity(), PurchaseTable.CONTENT_URI, PurchaseTable.ALL_COLUMNS, null, null, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            int count = data.getCount();
            Logger.d(TAG + " onLoadFinished count:" + count);
            if (count > 0) {
                // swapCursor does not close the old cursor, which is left for the loader to
                // manage.
                mProductAdapter.swapCursor(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mProductAdapter.changeCursor(null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Logger.d(TAG + " onScroll firstVisibleItem:" + firstVisibleItem + " headerCount:" + mListView.getHeaderViewsCount());
        // For example, with one header, firstVisibleItem 1 means the header has scrolled off and
        // the first purchase row is at the top.
        if (firstVisibleItem == mListView.getHeaderViewsCount()) {
            // getChildAt takes an index among the visible children, hence the subtraction of the
            // first visible position.
            View v = view.getChildAt(firstVisibleItem - view.getFirstVisiblePosition());
            // The cut-off is the header's height plus 15dp converted to pixels.
            int height = mProductListHeaderView.getHeight() + AppUtil.dp2px(mContext, 15);
            Logger.d(TAG + " onScroll v.top:" + (v != null ? String.valueOf(v.getTop()) : "null") + " " + v);
            if (v != null && Math.abs(v.getTop()) >= height) {
                // Visibility is checked before it is set, so setVisibility runs only when the
                // state actually changes.
                if (mTimestampLinearLayout.getVisibility() == View.VISIBLE) {
                    mTimestampLinearLayout.setVisibility(View.GONE);
                }
            } else {
                if (mTimestampLinearLayout.getVisibility() == View.GONE) {
                    mTimestampLinearLayout.setVisibility(View.VISIBLE);
                }
            }
            updateTimestampView(firstVisibleItem);
        } else if (firstVisibleItem < mListView.getHeaderViewsCount()) {
            if (mTimestampLinearLayout.getVisibility() == View.VISIBLE) {
                mTimestampLinearLayout.setVisibility(View.GONE);
            }
        } else {
            // Further down, only the text and the dot are refreshed; the bar's visibility is left
            // as it was.
            updateTimestampView(firstVisibleItem);
            Logger.d(TAG + " onScroll not in one line item ");
        }
    }

    private void updateTimestampView(int position) {
        // Subtracts the header count to turn a list position into an adapter position; for
        // example, firstVisibleItem 3 with one header gives adapter position 2 and an orange dot.
        int pos = position - mListView.getHeaderViewsCount();
        Purchase purchase = mProductAdapter.getItem(pos);
        String dataStr = TimeUtil.time2YearMonthString(purchase.billTime);
        mTimestampTextView.setText(dataStr);
        mTimestampImageView.setImageResource(mProductAdapter.getImageFlagByPosition(pos));
    }
}
