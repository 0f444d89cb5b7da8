package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;

import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsContactInviteTest {

    /** Contacts who are no users yet are listed; invite opens the SMS app with their number and the text. */
    @Test
    public void nonUserContactsAreInvitedBySms() throws Exception {
        JsonObject user = Host.newUser("已注册联系人");
        JsonObject me = Host.newUser("邀请短信者");
        JsonObject uploaded = new JsonObject();
        uploaded.addProperty("userId", Store.str(me, "userId"));
        uploaded.addProperty("phone", Store.str(user, "phone"));
        Host.backend().store.table("contacts").add(uploaded);
        PhoneContacts.install();
        PhoneContacts.add("注册的朋友", Store.str(user, "phone"));
        PhoneContacts.add("王阿姨", "+86 138-0000-5678");
        PhoneContacts.add("李叔叔", "13700005679");

        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ContactFriendActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 2));
        assertEquals(Arrays.asList("王阿姨", "邀请", "李叔叔", "邀请"), Host.texts(screen).subList(3, 7));

        list.getChildAt(0).findViewById(R.id.text_invite_friend).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("13800005678", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("“邀请短信者”"));
        shadowOf(screen).receiveResult(sms, Activity.RESULT_OK, null);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

        withText(screen, "跳过").performClick();
        assertEquals(ShaibaActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
