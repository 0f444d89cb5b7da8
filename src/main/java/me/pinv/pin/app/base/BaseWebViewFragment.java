package me.pinv.pin.app.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prilatia.wuyue.R;

/**
 * A fragment with a web view. Subclasses inflate their own layout in onCreateView; right after it,
 * mWebView is taken from that layout (id webview), or, if the layout has none, created and added
 * to the layout's root. So mWebView is ready from onActivityCreated on. It runs JavaScript, which
 * subclasses use to drive the pages they load, and is destroyed with the view.
 */
public class BaseWebViewFragment extends BaseFragment {
    protected WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.webview);
        if (mWebView == null) {
            mWebView = new WebView(getActivity());
            ((ViewGroup) view).addView(mWebView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            // kept non-null: subclasses may still post calls to it from their background work
            mWebView.destroy();
        }
        super.onDestroyView();
    }
}
