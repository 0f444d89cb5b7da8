/*
 * About screen: it shows the version name, loads a bundled HTML page from the app's assets into a
 * MyWebView, and lets a long press on the logo turn Logger's text output on or off. The back
 * button finishes the host activity.
 */
package me.pinv.pin.shaiba.modules.settings.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.shaiba.modules.settings.about.widget.MyWebView;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

/**
 * 关于页面。长按 logo 可切换协助模式（日志输出到文本）。
 */
public class AboutUsFragment extends BaseUIFragment implements View.OnLongClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.image_logo).setOnLongClickListener(this);

        TextView textView = (TextView) view.findViewById(R.id.text_version);
        // Prefixed with V, so version name 1.0 shows as V1.0.
        textView.setText("V" + AppUtil.getVersionName(mContext));

        MyWebView webView = (MyWebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl("file:///android_asset/private.html");
        return view;
    }

    @Override
    public boolean onLongClick(View v) {
        // The toast is chosen from the state read before the toggle, so when output is on it
        // announces that it is being turned off.
        boolean enable = Logger.isEnableOutputToText();
        String message;
        if (enable) {
            message = "关闭协助模式";
        } else {
            message = "开启协助模式";
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        Logger.setOutputToTextEnable(!enable);
        // Returning false reports the long press as not consumed.
        return false;
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Logs each URL the page tries to open, then keeps WebViewClient's default result of
         * false, so the WebView loads the link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG + " shouldOverrideUrlLoading url:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
