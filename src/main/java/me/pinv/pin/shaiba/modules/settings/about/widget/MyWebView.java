package me.pinv.pin.shaiba.modules.settings.about.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the about page, which shows a page bundled in the app's assets. Pages without a
 * charset are read as UTF-8.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setDefaultTextEncodingName("UTF-8");
    }
}
