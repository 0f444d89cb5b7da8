package me.pinv.pin.shaiba.modules.tao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import me.pinv.pin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleTaobaoTest {

    /**
     * As far as this host goes: the order page of Taobao (outside) is loaded in the web view;
     * its login page brings the web view up, landing back on the order list after login brings
     * the list (waiting for the orders) back. Robolectric's WebView loads no page, so the client's
     * callbacks are made here as the web view would make them.
     */
    @Test
    public void loadsTaobaoOrdersPage() {
        Host.newUser("淘宝买家");
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TaobaoProductsActivity.class));
        assertTrue(Host.texts(a).contains("淘宝买家"));
        WebView web = (WebView) a.findViewById(R.id.webview);
        String orders = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=4", orders);
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.shouldInterceptRequest(web, "http://login.m.taobao.com/login.htm?redirectURL=x");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(web.isShown());
        assertFalse(a.findViewById(R.id.layout_products).isShown());

        client.onPageFinished(web, orders);
        assertFalse(web.isShown());
        assertTrue(a.findViewById(R.id.layout_products).isShown());
        assertTrue(a.findViewById(R.id.view_progress).isShown());
    }
}
