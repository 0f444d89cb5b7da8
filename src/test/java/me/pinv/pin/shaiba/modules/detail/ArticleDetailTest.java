package me.pinv.pin.shaiba.modules.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.settings.tipoff.TipOffActivity;

import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.comment;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.detail;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.open;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.post;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.shownComments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    static ArticleDetailFragment fragment(Activity a) {
        return (ArticleDetailFragment) a.getFragmentManager().findFragmentByTag(ArticleDetailFragment.class.getName());
    }

    /** The shown view with this text (an action sheet row, a panel line). */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps an action sheet row; the sheet reports it once its slide-out has run. */
    static void tapSheet(Activity a, String row) {
        Host.idle(100);
        find(a.getWindow().getDecorView(), row).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Long-presses the comment row at this index and picks the context menu item. */
    static void commentMenu(Activity a, int index, String item) {
        ListView list = (ListView) a.findViewById(R.id.list);
        int pos = list.getHeaderViewsCount() + index;
        list.setSelection(pos);
        Host.idle(100);
        list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    static int timelineRows(String pid) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TimelineTable.COLUMNS.CONTENT_URI,
                new String[]{"add_wish"}, "product_id=?", new String[]{pid}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * The post and its comments; pull-down refresh and load more show the comments added since,
     * and a load more that fails (the post is gone meanwhile) ends its spinner.
     */
    @Test
    public void showsPostAndRefreshedComments() {
        JsonObject owner = Host.newUser("作者甲");
        String pid = post(owner, true);
        for (int i = 1; i <= 20; i++) {
            comment(pid, owner, "评论" + i);
        }
        Host.newUser("读者甲");
        Activity a = open(pid);
        assertTrue(Host.texts(a).containsAll(Arrays.asList("作者甲", "跑鞋第三双，缓震不错", "缓震跑鞋", "499", "20・评论")));
        assertEquals(20, shownComments(a).size());

        comment(pid, owner, "刷新后的评论");
        fragment(a).onRefresh();
        assertTrue(Host.idleUntil(() -> shownComments(a).size() == 21));
        assertEquals("刷新后的评论", shownComments(a).get(20));
        assertTrue(Host.texts(a).contains("21・评论"));

        comment(pid, owner, "加载更多的评论");
        fragment(a).onLoadMore();
        assertTrue(Host.idleUntil(() -> shownComments(a).size() == 22));

        ListView list = (ListView) a.findViewById(R.id.list);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        Store s = Host.backend().store;
        synchronized (s) {
            s.table("products").remove(s.find("products", "productId", pid));
        }
        footer.performClick();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
        Host.idle(1000);
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
    }

    /** A deleted post answers 2000003: a toast and the screen closes. */
    @Test
    public void deletedPostCloses() {
        Host.newUser("读者乙");
        Activity a = Host.launch(detail("999999"));
        assertEquals("该帖已被删除", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** Like from the header: the server keeps the like, the header and the timeline row show it. */
    @Test
    public void likesFromDetail() {
        String pid = post(Host.newUser("作者丙"), true);
        JsonObject me = Host.newUser("点赞者");
        Host.login(Store.str(me, "phone"));
        Activity a = open(pid);
        TimelineDao.insertOneData(fragment(a).getProduct(), 1, "");

        a.findViewById(R.id.layout_like_count).performClick();
        Store s = Host.backend().store;
        assertTrue(Host.idleUntil(() -> s.filter("likes", "productId", pid).size() == 1
                && ((ViewGroup) a.findViewById(R.id.layout_like_users)).getChildCount() == 1));
        assertEquals(Store.str(me, "userId"), Store.str(s.filter("likes", "productId", pid).get(0), "userId"));
        assertEquals("1", ((TextView) a.findViewById(R.id.text_like_count)).getText().toString());
        assertFalse(a.findViewById(R.id.layout_like_count).isEnabled());
        Cursor c = a.getContentResolver().query(TimelineTable.COLUMNS.CONTENT_URI, new String[]{"like", "like_count"},
                "product_id=?", new String[]{pid}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(1, c.getInt(1));
        c.close();
    }

    /** The wish toggle adds the post to the caller's wish list and a second tap takes it out. */
    @Test
    public void togglesWishList() {
        String pid = post(Host.newUser("作者丁"), true);
        JsonObject me = Host.newUser("心愿者");
        Host.login(Store.str(me, "phone"));
        Activity a = open(pid);
        Store s = Host.backend().store;

        a.findViewById(R.id.layout_wish).performClick();
        assertTrue(Host.idleUntil(() -> s.filter("wishes", "productId", pid).size() == 1));
        assertEquals(Store.str(me, "userId"), Store.str(s.filter("wishes", "productId", pid).get(0), "userId"));
        Host.idle(600);
        a.findViewById(R.id.layout_wish).performClick();
        assertTrue(Host.idleUntil(() -> s.filter("wishes", "productId", pid).isEmpty()));
    }

    /** Delete one's own comment, report another's, copy a text. */
    @Test
    public void commentMenu() {
        JsonObject owner = Host.newUser("作者戊");
        JsonObject me = Host.newUser("评论者");
        String pid = post(owner, true);
        comment(pid, owner, "楼主的话");
        comment(pid, me, "我的评论");
        Host.login(Store.str(me, "phone"));
        Activity a = open(pid);

        commentMenu(a, 0, "复制");
        assertTrue(Host.texts(a).contains("没有更多了"));
        // A long press on that end row under the two comments opens no menu.
        ListView list = (ListView) a.findViewById(R.id.list);
        int end = list.getHeaderViewsCount() + 2;
        list.setSelection(end);
        Host.idle(100);
        list.getChildAt(end - list.getFirstVisiblePosition()).performLongClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("楼主的话", cm.getPrimaryClip().getItemAt(0).getText().toString());

        commentMenu(a, 0, "举报");
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(TipOffActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(Store.str(owner, "phone"), report.getStringExtra("extra_target_phone"));
        assertEquals(pid, report.getStringExtra("extra_product_id"));

        commentMenu(a, 1, "删除评论");
        assertTrue(Host.idleUntil(() -> shownComments(a).equals(Arrays.asList("楼主的话"))));
        assertEquals(1, Host.backend().store.filter("comments", "productId", pid).size());
    }

    /** Share to WeChat: the message goes to the stand-in, which has no WeChat to hand it to. */
    @Test
    public void sharesToWeChatStandIn() {
        String pid = post(Host.newUser("作者己"), true);
        Host.newUser("分享者");
        Activity a = open(pid);
        ShadowLog.clear();

        a.findViewById(R.id.layout_share).performClick();
        tapSheet(a, "分享到微信朋友圈");
        assertTrue(Host.idleUntil(() -> ShadowLog.getLogsForTag("WXAPIFactory").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq") && l.msg.contains("WeChat is not installed"))));
    }

    /** The owner's more menu: edit opens the editor with the post; delete removes it everywhere. */
    @Test
    public void ownerEditsAndDeletes() {
        JsonObject owner = Host.newUser("作者庚");
        String pid = post(owner, true);
        Host.login(Store.str(owner, "phone"));
        Activity a = open(pid);
        TimelineDao.insertOneData(fragment(a).getProduct(), 1, "");
        List<String> deleted = new ArrayList<>();
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent.getStringExtra("action_extra_product_id"));
            }
        }, new IntentFilter("action_delete_resource"));

        a.findViewById(R.id.layout_more).performClick();
        tapSheet(a, "编辑");
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), edit.getComponent().getClassName());
        assertNotNull(edit.getSerializableExtra("extra_article"));

        a.findViewById(R.id.btn_more).performClick();
        tapSheet(a, "删除");
        assertTrue(Host.idleUntil(a::isFinishing));
        assertNull(Host.backend().store.find("products", "productId", pid));
        assertEquals(0, timelineRows(pid));
        assertEquals(Arrays.asList(pid), deleted);
    }

    /** Another's post offers only a report. */
    @Test
    public void othersReport() {
        JsonObject owner = Host.newUser("作者辛");
        String pid = post(owner, true);
        Host.newUser("举报者");
        Activity a = open(pid);

        a.findViewById(R.id.layout_more).performClick();
        assertNull(find(a.getWindow().getDecorView(), "删除"));
        tapSheet(a, "举报");
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(TipOffActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(Store.str(owner, "phone"), report.getStringExtra("extra_target_phone"));
        assertEquals("", report.getStringExtra("extra_comment_id"));
    }
}
