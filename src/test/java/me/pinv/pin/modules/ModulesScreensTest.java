package me.pinv.pin.modules;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.modules.exercise.ExerciseActivity;
import me.pinv.pin.modules.mime.MyProductActivity;
import me.pinv.pin.modules.publish.PublishSelectActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app opens, each from its intent. */
@RunWith(RobolectricTestRunner.class)
public class ModulesScreensTest {

    /** My products: the user's posts from list.json (tagType 1), two a row; a tap opens the post. */
    @Test
    public void myProductsListsMyPostsAndOpensOne() {
        JsonObject me = Host.newUser("晒单达人");
        Store s = Host.backend().store;
        List<String> mine = new ArrayList<>();
        synchronized (s) {
            for (int i = 0; i < 3; i++) {
                JsonObject p = s.find("products", "productId", "102").deepCopy();
                p.addProperty("productId", s.nextId());
                p.addProperty("userId", Store.str(me, "userId"));
                p.addProperty("createTime", s.now() + i);
                p.addProperty("updateTime", s.now() + i);
                s.table("products").add(p);
                mine.add(Store.str(p, "productId"));
            }
        }
        Activity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyProductActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertTrue(Host.idleUntil(() -> rows(list).getCount() == 2));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());

        rows(list).getView(1, null, list).findViewById(R.id.view_issue_1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(mine.contains(detail.getStringExtra("extra_product_id")));
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The title-bar test screen: the button brings a notice into the title bar. */
    @Test
    public void testScreenShowsANotice() {
        Activity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        activity.findViewById(R.id.btn).performClick();
        Host.idle(1500);
        assertTrue(Host.texts(activity).toString(), Host.texts(activity).toString().contains("通知来了."));
    }

    /** The publish-type chooser shows its two ways; the campaign page loads its target in the browser. */
    @Test
    public void chooserAndCampaignPageOpen() {
        Activity chooser = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PublishSelectActivity.class));
        assertTrue(Host.texts(chooser).contains("从淘宝订单晒单"));

        Activity campaign = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra(ExerciseActivity.EXTRA_TARGET_URL, "http://app.example/act/spring?userId=7"));
        WebView web = (WebView) ((FrameLayout) campaign.findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals("http://app.example/act/spring?userId=7", shadowOf(web).getLastLoadedUrl());
    }
}
