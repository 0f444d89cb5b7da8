package me.pinv.pin.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.provider.table.NewsTable;
import me.pinv.pin.shaiba.modules.cardexchange.CardExchangeActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.notify.NotifyActivity;
import me.pinv.pin.shaiba.modules.personal.ProfileFixtures;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.storage.NewsSpStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages delivered through the push stand-in's broadcasts to MyPushMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePushTest {
    private Application mApp;
    private NotificationManager mNm;
    private JsonObject mMe;
    private JsonObject mFriend;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mNm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mFriend = Host.newUser("推送友");
        mMe = Host.newUser("推送我");
    }

    /** The push service's bind result reaches onBind, which registers the ids with the server once. */
    @Test
    public void bindRegistersPushIdsOnce() {
        bind("yun-9001", "channel-9001");
        assertTrue(Host.idleUntil(() -> ConfigSet.getBoolean("has_bind_success", false)));
        assertEquals("yun-9001", Store.str(mMe, "yunId"));
        assertEquals("channel-9001", Store.str(mMe, "channelId"));
        assertEquals("channel-9001", ConfigSet.getString("bind_baidu_push_channelId"));

        bind("yun-other", "channel-other");
        Host.idle(500);
        assertEquals("yun-9001", Store.str(mMe, "yunId"));
    }

    /** Type 1 (a friend published): the new_publish broadcast and a notification opening the post. */
    @Test
    public void newPublishBroadcastsAndNotifies() throws Exception {
        AtomicInteger published = new AtomicInteger();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                published.incrementAndGet();
            }
        }, new IntentFilter("me.pinv.pin.action.new_publish"));

        deliver(message("1", "推送友 发布了新晒单", mFriend, mFriend, "p9001"));
        assertEquals(1, published.get());
        Intent open = lastNotificationIntent("推送友 发布了新晒单");
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p9001", open.getStringExtra("extra_product_id"));
    }

    /** Types 4 and 8 (friend requests): a notification to the requests screen and a counted summary. */
    @Test
    public void friendRequestsUpdateSummary() throws Exception {
        NewsSpStorage.deleteCardExchangeSummary();
        deliver(message("4", "想加你为好友", mFriend, mMe, ""));
        assertEquals(CardExchangeActivity.class.getName(),
                lastNotificationIntent("description of 4").getComponent().getClassName());
        deliver(message("8", "接受了你的请求", mFriend, mMe, ""));
        NewsSpStorage.CardExchangeSummary summary = NewsSpStorage.getCardExchangeSummary();
        assertEquals(2, summary.totalCount);
        assertEquals(Store.str(mFriend, "headImage"), summary.recentlyHeadImage);
        assertEquals(Store.str(mFriend, "userId"), summary.recentlyUserId);
    }

    /**
     * Other types go to tb_news; a notification only for my own post (a like shows the content,
     * a comment the description) or a comment that @-mentions me on someone else's post.
     */
    @Test
    public void otherTypesGoToNewsAndNotifyOnlyWhenMine() throws Exception {
        mNm.cancelAll();
        deliver(message("3", "赞了你的晒单", mFriend, mMe, "p9002"));
        assertNotNull(lastNotificationIntent("赞了你的晒单"));

        mNm.cancelAll();
        deliver(message("2", "路过看看", mFriend, mFriend, "p9003", ""));
        assertTrue(shadowOf(mNm).getAllNotifications().isEmpty());

        deliver(message("2", "@推送我 快看", mFriend, mFriend, "p9004", Store.str(mMe, "userId")));
        assertEquals("p9004", lastNotificationIntent("@推送我 快看").getStringExtra("extra_product_id"));

        Cursor c = mApp.getContentResolver().query(NewsTable.CONTENT_URI, new String[]{"event_action", "resource_id", "from_user_nick"},
                "opt_user=?", new String[]{Store.str(mMe, "phone")}, "_id");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals("p9002", c.getString(1));
        assertEquals("推送友", c.getString(2));
        c.moveToNext();
        assertEquals(2, c.getInt(0));
        c.close();
    }

    /** A click on a push notification opens the notifications screen. */
    @Test
    public void notificationClickOpensNotify() {
        mApp.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(mApp.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "晒")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"notifyId\":\"1\"}"));
        Host.idle(100);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private void bind(String userId, String channelId) {
        mApp.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(mApp.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(PushMessageReceiver.EXTRA_APP_ID, "app-1")
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, userId)
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId));
        Host.idle(100);
    }

    private void deliver(String message) {
        ProfileFixtures.deliver(message);
    }

    /** The intent of the shown notification whose text is given. */
    private Intent lastNotificationIntent(String text) {
        List<Notification> all = shadowOf(mNm).getAllNotifications();
        for (Notification n : all) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification '" + text + "' in " + all.size());
    }

    private static String message(String type, String content, JsonObject from, JsonObject owner, String productId) throws Exception {
        return ProfileFixtures.pushMessage(type, content, from, owner, productId, Store.str(owner, "userId"));
    }

    private static String message(String type, String content, JsonObject from, JsonObject owner, String productId,
            String toUserId) throws Exception {
        return ProfileFixtures.pushMessage(type, content, from, owner, productId, toUserId);
    }
}
