package me.pinv.pin.shaiba.modules.tagmaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import me.pinv.pin.app.base.NetworkErrorLayout;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.shaiba.modules.square.BrowseData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The masters ranking of a tag, and its retry overlay when there is none yet. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTagMasterTest {

    static Activity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagMasterActivity.class);
        intent.putExtra(TagMasterActivity.EXTRA_TAG, tag);
        return Host.launch(intent);
    }

    @Test
    public void topNineThenAGapThenMyPlace() {
        for (int i = 0; i < 11; i++) {
            JsonObject u = BrowseData.user("1390610010" + (i < 10 ? "0" + i : "" + i), "达人" + i);
            BrowseData.post(u, "旧帖", false, "手账B10");
            BrowseData.post(u, "旧帖", false, "手账B10");
            if (i == 0) {
                BrowseData.post(u, "旧帖", false, "手账B10");
            }
        }
        JsonObject me = BrowseData.user("13906100200", "我自己");
        Host.login("13906100200");
        BrowseData.post(me, "旧帖", false, "手账B10");

        Activity a = open("手账B10");
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        ListAdapter adapter = list.getAdapter();
        assertEquals(12, adapter.getCount());
        View top = adapter.getView(0, null, list);
        adapter.getView(0, top, list); // scrolled away and back: the row is bound again
        assertEquals("达人0", ((TextView) top.findViewById(R.id.text_name)).getText().toString());
        assertEquals("贡献了3个精品", ((TextView) top.findViewById(R.id.text_summary)).getText().toString());
        assertEquals(2, adapter.getItemViewType(9));
        View mine = adapter.getView(11, null, list);
        assertEquals("我", ((TextView) mine.findViewById(R.id.text_name)).getText().toString());
        assertEquals("12", ((TextView) mine.findViewById(R.id.text_index)).getText().toString());

        mine.findViewById(R.id.image_portrait).performClick();
        Intent user = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(Store.str(me, "userId"), user.getStringExtra("extra_user_id"));
    }

    @Test
    public void noMastersYetShowsRetryThatLoadsLater() {
        JsonObject me = BrowseData.user("13906100300", "新手");
        Host.login("13906100300");

        Activity a = open("冷门B10");
        View retry = a.findViewById(R.id.btn_retry);
        assertNotNull(retry);
        assertTrue(retry.isShown());

        BrowseData.post(me, "旧帖", false, "冷门B10");
        View overlay = retry;
        while (!(overlay instanceof NetworkErrorLayout)) {
            overlay = (View) overlay.getParent();
        }
        overlay.performClick();
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals(null, a.findViewById(R.id.btn_retry));
    }
}
