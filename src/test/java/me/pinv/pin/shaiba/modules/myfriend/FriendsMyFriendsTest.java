package me.pinv.pin.shaiba.modules.myfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.addfriend.AddFriendActivity;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;

import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.befriend;
import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.friends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsMyFriendsTest {

    /** The server's friends are listed; a row opens the profile; the long-press menu deletes one. */
    @Test
    public void listsFriendsOpensProfileAndDeletes() {
        JsonObject kept = Host.newUser("好友留");
        JsonObject dropped = Host.newUser("好友删");
        JsonObject me = Host.newUser("好友主人");
        befriend(me, kept);
        befriend(me, dropped);
        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyFriendActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 3));
        assertEquals(Arrays.asList("新的好友", "好友留", "好友删"), Host.texts(screen).subList(3, 6));

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Store.str(kept, "userId"), profile.getStringExtra("extra_user_id"));

        list.getChildAt(2).performLongClick();
        Host.idle(100);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("删除该好友", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertTrue(Host.idleUntil(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast())));
        Host.idle(100);
        assertFalse(friends(me, dropped) || friends(dropped, me));
        assertTrue(friends(me, kept));
        assertEquals(2, list.getChildCount());

        screen.findViewById(R.id.layout_newfriend).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.image_add).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
