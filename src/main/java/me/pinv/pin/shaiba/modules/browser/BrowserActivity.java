/*
 * Shows the page named by the target_url extra in a WebView built in code and added to a
 * container, or a screen-width-specific default page when the extra is empty. Each page start
 * schedules a message that shows a progress dialog one second later. Page finish, download start
 * and destroy remove that message and dismiss any dialog. URLs that are not standard web
 * addresses, and downloads, are handed to other apps through ACTION_VIEW intents. The back key
 * first walks the web history and only then falls through to the normal activity behavior.
 */
package me.pinv.pin.shaiba.modules.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.prilatia.wuyue.R;

import java.lang.reflect.Field;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.support.log.Logger;

public class BrowserActivity extends BaseActivity {

    public static final String KEY_TARGET_URL = "target_url";

    private final static String LOG_TAG = BrowserActivity.class.getSimpleName();

    private FrameLayout mFrameLayout;
    private WebView mWebView;
    private String mTargetUrl;
    /**
     * Prefix of the default page built by buildErrorUrl when no target URL is given.
     */
    private String base_url = "http://tips.example/userguide/android/tips";

    // loading 相关的
    private SbProgressDialog mProgressDialog;
    // 显示加载框的消息
    private int MESSAGE_SHOW_PROGRESS = 0;

    /**
     * Created as a field while the activity is constructed, so it binds to the main thread's
     * looper, and the dialog is shown on the UI thread.
     */
    private Handler mInnerHandler = new Handler(){

        public void handleMessage(Message msg) {

            if(msg.what == MESSAGE_SHOW_PROGRESS){
                showLoadingView();
            }
        };
    };

    private WebViewClient mWebViewClient = new WebViewClient()
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The do/while(false) lets each case break out with its own ret value instead of
            // returning early.
            boolean ret = true;
            do {
                // about:blank returns false, so the WebView loads it itself.
                if (url != null && url.equals("about:blank")) {
                    ret = false;
                    break;
                }

                // 简单判断如果不是标准的网址，则交给系统处理
                if (!URLUtil.isValidUrl(url)) {
                    try {
                        // Once an app accepts the intent, this screen closes and the WebView skips
                        // the URL. If startActivity throws, for example when no app handles the
                        // scheme, the exception is printed and the URL goes to the default
                        // handling below.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                        finish();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The base WebViewClient returns false here, so valid URLs load inside this
                // WebView.
                ret = super.shouldOverrideUrlLoading(view, url);
            } while (false);
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d(LOG_TAG + " onPageFinished " + Thread.currentThread().getName());
            // Without removing the pending message, a page that loads in under a second would
            // still open the dialog afterwards.
            removePendingMessageIfExist();
            dismissLoadingView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // 一秒后仍未加载完成则显示加载框
            mInnerHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }


    };
    private WebChromeClient mWebChromeClient = new WebChromeClient()
    {

        @Override
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID)
        {
            Logger.i(LOG_TAG + " javascript output: " + message);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded,
                                             long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the requested space each time the app cache fills.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The URL must be read before initData runs. initViews must create the WebView before
        // addViewsListener attaches the download listener and initData loads the page.
        obtainArgsFromIntent(getIntent());
        setContentView(R.layout.activity_browser);

        initViews();
        addViewsListener();
        initData();
    }

    private void obtainArgsFromIntent(Intent intent){
        mTargetUrl = intent.getStringExtra(KEY_TARGET_URL);
    }

    private void initViews(){
        mFrameLayout = (FrameLayout)findViewById(R.id.webview_container);

        initWebView();
    }

    private void initWebView()
    {
        mWebView = new WebView(this);
        WebSettings webSettings = mWebView.getSettings();

        //use cache
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //JS支持
        webSettings.setJavaScriptEnabled(true);
        //DomStorage支持
        webSettings.setDomStorageEnabled(true);
        //设置缓存路径
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
        // Together with the two JELLY_BEAN settings, file access stays off for pages, including
        // file: URLs reaching other files or other origins.
        webSettings.setAllowFileAccess(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        //Enables API to enable or disable offline web application cache
        webSettings.setAppCacheEnabled(true);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 不保存密码
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        //设置是否启用地理定位
        webSettings.setGeolocationEnabled(true);

        // 允许JS在页面加载后自行打开Window操作
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        initWebJsObject();

        // 替换WebView配置回调中的WindowManager
        setConfigCallback();
        mFrameLayout.addView(mWebView);
    }


    private void setConfigCallback()
    {
        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        try
        {
            // Follows private fields through WebView internals to a static callback object. On
            // platforms without these fields a NoSuchFieldException is caught and printed, and
            // nothing changes.
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            // Null means no callback exists yet, so there is nothing to replace.
            if (null == configCallback)
            {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            // After this, the static callback refers to the application-context WindowManager
            // instead of one tied to this activity.
            field.set(configCallback, windowManager);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // init web js object if needed
    private void initWebJsObject()
    {
        removeSearchBoxImpl();
    }

    private void addViewsListener() {

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The URL goes to whatever app handles it. The pending dialog message and any open
                // dialog are cleared because this load ends in a download.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                removePendingMessageIfExist();
                dismissLoadingView();
            }
        });

    }

    // 初始化数据
    private void initData(){

        // A missing or empty extra falls back to the default page instead of loading nothing.
        if(TextUtils.isEmpty(mTargetUrl)){
            // 设置默认显示的页面
            mTargetUrl = buildErrorUrl();
        }

        webViewLoadUrl(mTargetUrl);
    }

    private String buildErrorUrl() {
        int screenWith = getResources().getDisplayMetrics().widthPixels;
        // Adds "0_", the screen width in pixels and ".html" to the base, so a 1080-pixel screen
        // loads the page ending in "tips0_1080.html".
        return base_url + "0_" +screenWith + ".html";
    }

    private void webViewLoadUrl(String url){
        mWebView.loadUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean removeSearchBoxImpl()
    {
        // True only for SDK 11 through 16, since JELLY_BEAN_MR1 is 17. Newer and older versions
        // leave the interface alone.
        if (hasHoneycomb() && !hasJellyBeanMR1())
        {
            // 3.0 - 4.1 included need remove
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }

        return false;
    }


    private boolean hasHoneycomb()
    {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasJellyBeanMR1()
    {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    protected boolean handleBackHistory(){
        boolean ret = false;
        // 先处理返回键
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        }else {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key closes the activity only when the page has no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && handleBackHistory())
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        // The WebView is torn down and cleared before the message cleanup. Removing the pending
        // message stops the handler from showing a dialog for an activity that is already
        // destroyed.
        mWebView.setVisibility(View.GONE);
        mWebView.removeAllViews();
        mWebView.clearView();
        mWebView.onPause();
        mWebView.destroy();
        mWebView = null;
        removePendingMessageIfExist();
        dismissLoadingView();

        System.gc();

        super.onDestroy();
    }

    private void showLoadingView()
    {
        // Every page start queues another delayed message, and this null check keeps later ones
        // from opening a second dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new SbProgressDialog(this);
            mProgressDialog.setTitle("");
            mProgressDialog.setMessage("waiting....");
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
    }

    private void dismissLoadingView()
    {
        if (null != mProgressDialog && mProgressDialog.isShowing())
        {
            mProgressDialog.cancel();
        }
        // Reset in every case, so the next delayed message can create a fresh dialog.
        mProgressDialog = null;
    }


    public void removePendingMessageIfExist()
    {
        if (mInnerHandler.hasMessages(MESSAGE_SHOW_PROGRESS))
        {
            mInnerHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }
    }
}
