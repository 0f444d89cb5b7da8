package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.cardexchange.CardExchangeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsRequestTest {

    private static Activity requestTo(JsonObject... users) {
        ArrayList<String> ids = new ArrayList<>();
        for (JsonObject user : users) {
            ids.add(Store.str(user, "userId"));
        }
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), SendFriendVerifyActivity.class)
                .putStringArrayListExtra("extra_userid", ids));
    }

    private static List<JsonObject> requestsFrom(JsonObject user) {
        return Host.backend().store.filter("requests", "fromId", Store.str(user, "userId"));
    }

    /** The request with its introduction reaches each user asked; the sender sees them waiting. */
    @Test
    public void requestShowsToTheOtherUser() {
        JsonObject other = Host.newUser("被请求方");
        JsonObject second = Host.newUser("也被请求");
        JsonObject me = Host.newUser("请求方");
        Activity verify = requestTo(other, second);
        EditText intro = (EditText) verify.findViewById(R.id.edit_text);
        assertEquals("我是请求方", intro.getText().toString());
        intro.setText("我是请求方，一起逛街吧");
        verify.findViewById(R.id.btn_send).performClick();

        assertTrue(Host.idleUntil(verify::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals(Arrays.asList(Store.str(other, "userId"), Store.str(second, "userId")),
                shadowOf(verify).getResultIntent().getStringArrayListExtra("activity_result_extra_userdata"));
        assertEquals(2, requestsFrom(me).size());
        assertEquals(Store.str(second, "userId"), Store.str(requestsFrom(me).get(1), "toId"));

        Host.login(Store.str(other, "phone"));
        Activity theirs = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CardExchangeActivity.class));
        assertTrue(Host.idleUntil(() -> Host.texts(theirs).contains("接受")));
        assertEquals(Arrays.asList("请求方", "我是请求方，一起逛街吧", "接受"), Host.texts(theirs).subList(2, 5));

        Host.login(Store.str(me, "phone"));
        Activity mine = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CardExchangeActivity.class));
        assertTrue(Host.idleUntil(() -> Host.texts(mine).contains("等待验证")));
        assertTrue(Host.texts(mine).containsAll(Arrays.asList("被请求方", "也被请求")));
    }

    /** Offline nothing is sent; a request to oneself is refused and the screen stays. */
    @Test
    public void offlineOrSelfRequestSendsNothing() {
        JsonObject me = Host.newUser("自荐者");
        Activity verify = requestTo(me);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        verify.findViewById(R.id.btn_send).performClick();
        assertEquals("网络异常，请检查您的网络", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        verify.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.idleUntil(() -> "发送好友验证失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!verify.isFinishing() && requestsFrom(me).isEmpty());
    }
}
