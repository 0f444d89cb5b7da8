package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.Store;
import me.pinv.pin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsSearchTest {

    /** Typing a nickname lists the users it matches; add opens the friend request for that user. */
    @Test
    public void typedNickListsMatchesAndAddOpensRequest() {
        JsonObject first = Host.newUser("搜索蓝莓");
        Host.newUser("搜索蓝莓派");
        Host.newUser("搜索者");
        Activity search = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchFriendActivity.class));
        ListView list = (ListView) search.findViewById(R.id.listview);
        EditText field = (EditText) search.findViewById(R.id.edit_text);

        field.setText("蓝莓");
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 2));
        assertEquals(Arrays.asList("搜索蓝莓", "添加", "搜索蓝莓派", "添加"), Host.texts(search).subList(3, 7));
        list.getChildAt(0).findViewById(R.id.text_add_friend).performClick();
        Intent request = shadowOf(search).getNextStartedActivity();
        assertEquals(SendFriendVerifyActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Arrays.asList(Store.str(first, "userId")), request.getStringArrayListExtra("extra_userid"));

        // no match shows the empty note; clearing the field empties the list
        field.setText("没有这个人");
        assertTrue(Host.idleUntil(() -> search.findViewById(R.id.view_emtpy).getVisibility() == View.VISIBLE));
        assertEquals(0, list.getAdapter().getCount());
        field.setText("蓝莓");
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 2));
        field.setText("");
        Host.idle(100);
        assertEquals(0, list.getAdapter().getCount());
    }
}
