package me.pinv.pin.shaiba.modules.invitecode;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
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
import me.pinv.pin.shaiba.modules.addfriend.SendFriendVerifyActivity;

import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.befriend;
import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsInviteCodeTest {

    private static Activity openLink(String code) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pinv://invite?inviteCode=" + code))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0)
                .activityInfo.getComponentName());
        return Host.launchFollowing(link);
    }

    /** A link with an inviter's code makes them friends and offers the inviter's friends, all checked. */
    @Test
    public void inviteLinkMakesFriendsAndSendsRequestsToCheckedOnes() {
        JsonObject one = Host.newUser("邀友甲");
        JsonObject two = Host.newUser("邀友乙");
        JsonObject inviter = Host.newUser("邀请人");
        inviter.addProperty("inviteCode", "s_b_IN" + Store.str(inviter, "userId"));
        befriend(inviter, one);
        befriend(inviter, two);
        JsonObject me = Host.newUser("受邀者");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(Store.str(inviter, "inviteCode"));

        Activity activity = openLink(Store.str(inviter, "inviteCode"));
        assertTrue(activity instanceof InviteCodeActivity);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 3));
        assertEquals(Arrays.asList("邀请码加好友", "你和邀请人已经成为好友，TA的好友你可能也认识", "邀友甲", "邀友乙", "添加选中的好友"),
                Host.texts(activity).subList(1, 6));
        assertTrue(friends(me, inviter));
        assertEquals("", clip.getText().toString());

        // uncheck the second row, then add the checked one
        list.performItemClick(list.getChildAt(2), 2, 0);
        activity.findViewById(R.id.layout_auto_addfriend).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendFriendVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(Store.str(one, "userId")), next.getStringArrayListExtra("extra_userid"));
        assertTrue(activity.isFinishing());
    }

    /** One's own code or an unknown one: a toast says why, no list shows, nobody befriended. */
    @Test
    public void ownOrUnknownCodeShowsWhyAndNoList() {
        JsonObject me = Host.newUser("自邀者");
        me.addProperty("inviteCode", "s_b_OWN" + Store.str(me, "userId"));

        Activity own = openLink(Store.str(me, "inviteCode"));
        assertTrue(Host.idleUntil(() -> "不能添加自己为好友".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, own.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.layout_auto_addfriend).getVisibility());

        Activity unknown = openLink("s_b_NOSUCH");
        assertTrue(Host.idleUntil(() -> "网络请求异常".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, unknown.findViewById(R.id.view_progress).getVisibility());
        assertFalse(Host.backend().store.filter("friends", "userId", Store.str(me, "userId")).size() > 0);
    }
}
