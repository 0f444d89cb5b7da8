/*
 * Drives a WebView from a worker thread. Each load is posted to the Handler's thread, and the
 * calling thread blocks on a one-slot queue until the WebView side reports the page finished, or
 * until the timeout. mPendignUrls holds the URLs that have been requested but not yet confirmed.
 * notifyPagerEnd only passes a completion on while a load is in progress and its URL is pending,
 * so stray or late page-finished callbacks are dropped.
 */
package me.pinv.pin.modules.products.web;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.pinv.pin.modules.products.taobao.Utils;
import me.pinv.pin.support.log.Logger;

/**
 * 用来加载Pager的类
 */
public class PageLoader {

    public static final int STATE_PEDDING = 1;
    public static final int STATE_WORKING = 2;
    public static final int STATE_FINISH = 3;

    /**
     * Both queues are created with capacity 1 in init, so at most one unconsumed completion waits,
     * and further offers return false and are lost.
     */
    private BlockingQueue<PagerEntry> pagerQueue;
    private BlockingQueue<JavascriptResultEntry> javascriptQueue;

    /**
     * Set only for the length of a loadPageUrl call. notifyPagerEnd checks it to ignore pages that
     * finish outside a wait.
     */
    private AtomicBoolean mPagerInLoading;
    private AtomicBoolean mJavascriptInExcuting;

    private WebView mWebView;
    private Handler mHandler;

    private List<String> mPendignUrls;

    private int mCurrentPageSize;
    private boolean mPageInThirdMonth;

    private final String TAG = this.getClass().getSimpleName();

    public PageLoader(WebView webView, Handler handler) {
        mWebView = webView;
        mHandler = handler;
        init();

    }

    private void init(){
        pagerQueue = new LinkedBlockingQueue<PagerEntry>(1);
        javascriptQueue = new LinkedBlockingQueue<JavascriptResultEntry>(1);
        mPagerInLoading = new AtomicBoolean(false);
        mJavascriptInExcuting = new AtomicBoolean(false);
        mPendignUrls = new ArrayList<String>();
    }

    public void terminate(){
        mPendignUrls.clear();
    }

    /**
     * Blocks for up to timeout ms. If it were called on the Handler's own thread, the posted
     * loadUrl could not run until after the wait, so the load would time out.
     */
    public boolean loadPageUrl(final String url, long timeout) {
        mPagerInLoading.set(true);
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                    }
                }
        );
        // Registered after posting. A finish reported before this add is not found in the list and
        // is dropped.
        mPendignUrls.add(url);
        Logger.d(TAG + " loadPageUrl url:" + url + " " + System.currentTimeMillis());
        long l = System.currentTimeMillis() + timeout;
        PagerEntry entry = null;
        try {
            entry = pagerQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        Logger.d(TAG + " loadPageUrl entry:" + entry);
        // True only for a completion of this exact URL. A queued entry for a different URL is
        // consumed and gives false.
        boolean result = entry != null && url.equals(entry.url);
        mPagerInLoading.set(false);
        if (!result) {
            // Removed on failure so that a finish arriving after the timeout is not accepted for a
            // later load.
            removePendingUrl(url);
        }
        return result;
    }

    /**
     * Posts a javascript: URL to the WebView and waits up to timeout for an entry on
     * javascriptQueue. If the entry carries a URL, that URL is passed to Utils.getPageSizeFromUrl.
     */
    public boolean loadJavascriptUrl(final String javascript, boolean inThirdMonthDay, long timeout) {
        mJavascriptInExcuting.set(true);
        boolean result = false;
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(javascript);
                    }
                }
        );
        JavascriptResultEntry resultEntry = null;
        try {
            resultEntry = javascriptQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {

        }
        Logger.d(TAG + " loadJavascriptUrl entry:" + resultEntry);
        if (resultEntry != null && !TextUtils.isEmpty(resultEntry.url)) {
            Utils.getPageSizeFromUrl(resultEntry.url);
        }
        mJavascriptInExcuting.set(false);
        return result;
    }

    /**
     * Linear search of the pager queue, which holds at most one entry. Returns null when no entry
     * has the given URL.
     */
    private PagerEntry getPagerEntry(String url) {
        Iterator<PagerEntry> iterator = pagerQueue.iterator();
        while(iterator.hasNext()){
            PagerEntry entry = iterator.next();
            if(url.equals(entry.url)){
                return entry;
            }
        }
        return null;
    }

    public synchronized void notifyPagerStart(String url) {
    }

    /**
     * Meant to be called when the WebView reports a page finished. Empty URLs, calls outside
     * loadPageUrl and URLs that are not pending are ignored.
     */
    public void notifyPagerEnd(String url) {
        if (!TextUtils.isEmpty(url)) {
            Logger.d(TAG + " notifyPagerEnd url:" + url + " " + System.currentTimeMillis());
            if (mPagerInLoading.get()) {
                if (acceptAndRemove(url)) {
                    pagerQueue.offer(new PagerEntry(url, STATE_FINISH));
                }
            }
        }
    }

    /**
     * Breaks right after removing the match, so the for-each iterator is never advanced over the
     * modified list, which would throw ConcurrentModificationException. With duplicates, one
     * occurrence is removed per call.
     */
    private boolean acceptAndRemove(String url){
        boolean accept = false;
        for(String u : mPendignUrls){
            if(u.equals(url)){
                accept = true;
                removePendingUrl(u);
                break;
            }
        }
        return accept;
    }

    private void removePendingUrl(String url){
        mPendignUrls.remove(url);
    }

    public static class PagerEntry {

        public PagerEntry(String url, int state) {
            this.url = url;
            this.state = state;
        }

        public String url;
        public int state;

        @Override
        public String toString() {
            return "PagerEntry{" +
                    "url='" + url + '\'' +
                    ", state=" + state +
                    '}';
        }
    }

    static class JavascriptResultEntry {
        public String url;
    }

    static class Item {
        public long startTime;
        public long timeout;
        public int state;
        public String url;
    }

}
