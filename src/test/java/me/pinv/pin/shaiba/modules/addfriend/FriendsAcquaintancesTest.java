package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.storage.ConfigSet;

import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.befriend;
import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsAcquaintancesTest {

    private static String phone(JsonObject user) {
        return Store.str(user, "phone");
    }

    /**
     * After consent the phone's contacts go to the server, which answers with the users among
     * them: a friend shows as added, another user can be asked, and is then shown as waiting.
     */
    @Test
    public void consentUploadsContactsAndListsUsersAmongThem() throws Exception {
        JsonObject friend = Host.newUser("熟人朋友");
        JsonObject stranger = Host.newUser("熟人同学");
        JsonObject me = Host.newUser("通讯录主人");
        befriend(me, friend);
        PhoneContacts.install();
        PhoneContacts.add("老同学", "+86 " + phone(stranger).substring(0, 3) + "-" + phone(stranger).substring(3));
        PhoneContacts.add("好朋友", phone(friend));
        PhoneContacts.add("快递员", "13012345678", "");

        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AcquaintancesActivity.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_contact_sync).getVisibility());
        screen.findViewById(R.id.text_contact_sync).performClick();
        Host.idle(100);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即启用").performClick();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 2));

        List<String> uploaded = new ArrayList<>();
        for (JsonObject row : Host.backend().store.filter("contacts", "userId", Store.str(me, "userId"))) {
            uploaded.add(Store.str(row, "phone"));
        }
        assertEquals(new HashSet<>(Arrays.asList(phone(stranger), phone(friend), "13012345678")), new HashSet<>(uploaded));
        assertTrue(ConfigSet.getBoolean("has_matching_successed", false));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_contact_sync).getVisibility());
        List<String> texts = Host.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("熟人朋友", "已添加", "熟人同学", "添加")));

        withText(screen, "添加").performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Arrays.asList(Store.str(stranger, "userId")), request.getStringArrayListExtra("extra_userid"));
        Intent sent = new Intent().putStringArrayListExtra("activity_result_extra_userdata",
                request.getStringArrayListExtra("extra_userid"));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, sent);
        Host.idle(100);
        assertFalse(withText(screen, "等待验证") == null);
        assertFalse(withText(screen, "等待验证").isEnabled());
    }

    /** "later" uploads nothing; a refused upload says so and keeps the prompt. */
    @Test
    public void laterOrRefusedUploadKeepsPrompt() {
        JsonObject me = Host.newUser("不匹配者");
        PhoneContacts.install();
        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AcquaintancesActivity.class));

        screen.findViewById(R.id.text_contact_sync).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "以后再说").performClick();
        Host.idle(300);
        assertFalse(ConfigSet.getBoolean("agree_contact_matched", false));

        Host.backend().store.table("users").remove(me);
        screen.findViewById(R.id.text_contact_sync).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即启用").performClick();
        assertTrue(Host.idleUntil(() -> "匹配通讯录失败!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ConfigSet.getBoolean("has_matching_successed", false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_contact_sync).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_content).getVisibility());
    }
}
