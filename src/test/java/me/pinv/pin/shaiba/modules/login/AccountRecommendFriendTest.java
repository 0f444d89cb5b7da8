package me.pinv.pin.shaiba.modules.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.addfriend.SendFriendVerifyActivity;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountRecommendFriendTest {

    /**
     * Opened by its intent (nothing in the app opens it): getRecommendFriends.json → rows;
     * "添加" → friend request by the user's id → the row waits for verification; portrait → user page; skip → main.
     */
    @Test
    public void recommendedUsersCanBeAdded() {
        JsonObject me = Host.newUser("新朋友");
        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), RecommendFriendActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() > 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> nicks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            nicks.add(((UserInfo) list.getAdapter().getItem(i)).nick);
        }
        assertTrue(nicks.containsAll(java.util.Arrays.asList("小鹿", "阿森", "橙子")));

        int row = nicks.indexOf("阿森");
        UserInfo sen = (UserInfo) list.getAdapter().getItem(row);
        View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
        TextView add = (TextView) rowView.findViewById(R.id.text_add_friend);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SendFriendVerifyActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity verify = Host.launch(request.intent);
        verify.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.idleUntil(verify::isFinishing));
        shadowOf(screen).receiveResult(request.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        add = (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.text_add_friend);
        assertEquals("等待验证", add.getText().toString());
        assertFalse(add.isEnabled());
        Store store = Host.backend().store;
        synchronized (store) {
            JsonObject sent = null;
            for (JsonObject r : store.filter("requests", "fromId", Store.str(me, "userId"))) {
                if (sen.userId.equals(Store.str(r, "toId"))) {
                    sent = r;
                }
            }
            assertNotNull(sent);
        }

        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.image_portrait).performClick();
        Intent user = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(sen.userId, user.getStringExtra("extra_user_id"));

        screen.findViewById(R.id.btn_skip).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(ShaibaActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
