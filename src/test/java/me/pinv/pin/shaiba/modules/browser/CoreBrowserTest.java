package me.pinv.pin.shaiba.modules.browser;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pinv.pin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreBrowserTest {

    /**
     * The browser loads its target URL (the page itself is outside this host), hands a
     * non-web link to another app and closes; without a URL it loads the tips page.
     */
    @Test
    public void loadsTheTargetAndHandsOtherLinksOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.KEY_TARGET_URL, "http://app.example/buy/101");
        Activity browser = Host.launch(intent);
        WebView web = webView(browser);
        assertEquals("http://app.example/buy/101", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "taobao://item?id=1"));
        Intent out = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("taobao://item?id=1", out.getDataString());
        assertTrue(browser.isFinishing());

        Activity tips = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class));
        int width = tips.getResources().getDisplayMetrics().widthPixels;
        assertEquals("http://tips.example/userguide/android/tips0_" + width + ".html",
                shadowOf(webView(tips)).getLastLoadedUrl());
        tips.findViewById(R.id.btn_cancel).performClick();
        assertTrue(tips.isFinishing());
    }

    private static WebView webView(Activity browser) {
        return (WebView) ((FrameLayout) browser.findViewById(R.id.webview_container)).getChildAt(0);
    }
}
