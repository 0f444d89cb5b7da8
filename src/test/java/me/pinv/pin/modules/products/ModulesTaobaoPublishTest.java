package me.pinv.pin.modules.products;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.modules.ModulesFixtures;
import me.pinv.pin.modules.publish.PublishActivity;
import me.pinv.pin.modules.taobao.PickImagesActivity;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.service.PublishService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taobao order import, the item's photos, compose and publish through PublishService. The
 * Taobao site is outside: the test plays the web page (its order requests and page loads) and a
 * small local server answers those order requests in Taobao's JSONP, as the site would.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTaobaoPublishTest {
    private static final String TEST_PAGE = "file:///android_asset/test.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer taobao;
    private String item;

    @Before
    public void setUp() throws Exception {
        Store s = Host.backend().store;
        item = "I" + s.nextId();
        synchronized (s) {
            JsonObject earlier = s.find("products", "productId", "102").deepCopy();
            earlier.addProperty("productId", s.nextId());
            earlier.addProperty("itemId", item);
            s.table("products").add(earlier);
        }
        taobao = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address")), 0), 0);
        taobao.createContext("/h5/", exchange -> {
            boolean older = exchange.getRequestURI().toString().contains("older");
            String cell = older
                    ? order("T" + item + "c", "2014-11-11", "I" + item + "c", "保温杯", "59.00")
                    : order("T" + item + "a", "2015-03-02", item, "降噪耳机", "899.00") + ","
                    + order("T" + item + "b", "2015-03-20", "I" + item + "b", "机械键盘", "399.00");
            byte[] body = ("jsonp1({\"ret\":[\"SUCCESS::调用成功\"],\"data\":{\"cell\":[" + cell + "]}})")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        taobao.start();
    }

    @After
    public void tearDown() {
        taobao.stop(0);
    }

    private static String order(String orderId, String day, String itemId, String title, String price) {
        return "{\"orderId\":\"" + orderId + "\",\"createDay\":\"" + day + "\",\"boughtItem\":[{\"itemId\":\""
                + itemId + "\",\"title\":\"" + title + "\",\"price\":\"" + price
                + "\",\"quantity\":\"1\",\"pic\":\"http://api.example/files/" + itemId + ".jpg\"}]}";
    }

    private String orderRequest(String page) {
        return "http://" + taobao.getAddress().getHostString() + ":" + taobao.getAddress().getPort()
                + "/h5/mtop.order.queryOrderList/1.0/?page=" + page;
    }

    @Test
    public void importsAnOrderPicksPhotosAndPublishes() throws Exception {
        JsonObject me = Host.newUser("淘宝买家");
        Activity orders = Host.launch(new Intent(app, ProductsActivity.class)
                .putStringArrayListExtra(ProductsActivity.EXTRA_TAGS, new ArrayList<>(Arrays.asList("数码"))));
        WebView web = (WebView) orders.findViewById(R.id.webview);
        WebViewClient page = shadowOf(web).getWebViewClient();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("olist.htm?sta=4"));

        // The order page asks for the recent orders; too few, so the loader turns to the older ones.
        page.shouldInterceptRequest(web, orderRequest("recent"));
        assertTrue(Host.idleUntil(() -> TEST_PAGE.equals(shadowOf(web).getLastLoadedUrl())));
        assertTrue(Host.idleUntil(() -> {
            page.onPageFinished(web, TEST_PAGE);
            return shadowOf(web).getLastLoadedUrl().endsWith("olist.htm?sta=8");
        }));
        ListView list = (ListView) orders.findViewById(R.id.list);
        assertTrue(Host.idleUntil(() -> {
            page.shouldInterceptRequest(web, orderRequest("older"));
            return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3;
        }));
        assertEquals(3, Host.backend().store.filter("purchases", "userId", Store.str(me, "userId")).size());

        // Oldest first: the cup, then the headphones.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent pick = shadowOf(orders).getNextStartedActivity();
        assertEquals(item, ((Purchase) pick.getSerializableExtra(PickImagesActivity.EXTRA_GOOD)).itemId);
        Activity picker = Host.launch(pick);
        ListView photos = (ListView) picker.findViewById(R.id.list);
        assertTrue(Host.idleUntil(() -> photos.getAdapter() != null));
        // The purchase's picture and the two of the earlier post of the item: two rows.
        assertEquals(2, ((HeaderViewListAdapter) photos.getAdapter()).getWrappedAdapter().getCount());
        View row = ((HeaderViewListAdapter) photos.getAdapter()).getWrappedAdapter().getView(0, null, photos);
        row.findViewById(R.id.image_part1_check).performClick();
        row.findViewById(R.id.image_part2_check).performClick();
        picker.findViewById(R.id.btn_next).performClick();
        List<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra(PickImagesActivity.ACTIVITY_RESULT_EXTRA_IMAGES);
        assertEquals(2, chosen.size());

        shadowOf(orders).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent compose = shadowOf(orders).getNextStartedActivity();
        assertTrue(orders.isFinishing());
        Activity composer = Host.launch(compose);
        assertEquals("#数码", ((TextView) composer.findViewById(R.id.text_input_tags)).getText().toString());
        assertEquals("¥899.00", ((TextView) composer.findViewById(R.id.text_price)).getText().toString());
        ((EditText) composer.findViewById(R.id.edit_description)).setText("这副耳机降噪很好，通勤路上安静多了");
        composer.findViewById(R.id.btn_publish).performClick();
        assertTrue(Host.idleUntil(composer::isFinishing));

        Host.startServices(PublishService.class);
        assertTrue(Host.idleUntil(() -> Host.backend().store.filter("products", "userId", Store.str(me, "userId")).size() == 1));
        JsonObject post = Host.backend().store.filter("products", "userId", Store.str(me, "userId")).get(0);
        assertEquals(item, Store.str(post, "itemId"));
        assertEquals("T" + item + "a", Store.str(post, "billId"));
        assertEquals("899.00", Store.str(post, "price"));
        assertEquals(chosen.toString(), strings(post.getAsJsonArray("realShotPics")).toString());
        assertEquals("数码", Store.str(post.getAsJsonArray("simpleTags").get(0).getAsJsonObject(), "name"));
        assertTrue(Store.str(post, "description").contains("降噪很好"));
        assertTrue(Host.idleUntil(() -> publishState(Store.str(post, "productId")) == 0));
    }

    /** The guards: no photo chosen, a description under 15 characters, no tag. */
    @Test
    public void guardsStopEarly() throws Exception {
        Host.newUser("淘宝买家2");
        Purchase good = new Purchase();
        good.itemId = item;
        good.title = "降噪耳机";
        good.price = "899.00";
        Activity picker = Host.launch(new Intent(app, PickImagesActivity.class).putExtra(PickImagesActivity.EXTRA_GOOD, good));
        assertTrue(Host.idleUntil(() -> ((ListView) picker.findViewById(R.id.list)).getAdapter() != null));
        picker.findViewById(R.id.btn_next).performClick();
        assertEquals("至少选一张淘宝图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());

        Activity composer = Host.launch(new Intent(app, PublishActivity.class)
                .putStringArrayListExtra(PublishActivity.EXTRA_PATHS, new ArrayList<>(Arrays.asList("http://api.example/files/a.jpg")))
                .putExtra(PublishActivity.EXTRA_GOOD, good));
        EditText description = (EditText) composer.findViewById(R.id.edit_description);
        description.setText("太好用了");
        composer.findViewById(R.id.btn_publish).performClick();
        assertEquals("再说几句，至少得15字以上吧", ShadowToast.getTextOfLatestToast());
        description.setText("这副耳机降噪很好，通勤路上安静多了");
        composer.findViewById(R.id.btn_publish).performClick();
        assertEquals("至少添加一个标签", ShadowToast.getTextOfLatestToast());
        assertTrue(!composer.isFinishing());
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsString());
        }
        return out;
    }

    private int publishState(String productId) {
        try (Cursor c = app.getContentResolver().query(TimelineTable.COLUMNS.CONTENT_URI,
                new String[]{TimelineTable.COLUMNS.PUBLISH_STATE}, TimelineTable.COLUMNS.PRODUCT_ID + "=?",
                new String[]{productId}, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
