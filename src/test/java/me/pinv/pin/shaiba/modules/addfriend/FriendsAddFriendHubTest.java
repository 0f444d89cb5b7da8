package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Activity;
import android.content.Intent;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;

import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsAddFriendHubTest {

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The hub opens search and contacts; the WeChat invite goes to the stand-in (not installed); skip goes home. */
    @Test
    public void hubOpensSearchContactsWeChatInviteAndSkip() {
        Host.newUser("加友者");
        Activity hub = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class));

        hub.findViewById(R.id.layout_search).performClick();
        assertEquals(SearchFriendActivity.class.getName(), next(hub));
        hub.findViewById(R.id.layout_friend_item).performClick();
        assertEquals(AcquaintancesActivity.class.getName(), next(hub));

        hub.findViewById(R.id.layout_wx_friend_item).performClick();
        Host.idle(300);
        withText(hub, "邀请朋友圈好友").performClick();
        assertTrue(Host.idleUntil(() -> "你还有安装微信APP".equals(ShadowToast.getTextOfLatestToast())));

        hub.findViewById(R.id.btn_skip).performClick();
        assertEquals(ShaibaActivity.class.getName(), next(hub));
        assertTrue(hub.isFinishing());
    }
}
