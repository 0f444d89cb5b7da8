package me.pinv.pin.shaiba.modules.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.square.BrowseData;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interest tags, each on its colour, each opening its tag timeline. */
@RunWith(RobolectricTestRunner.class)
public class BrowseMoreTagsTest {

    @Test
    public void interestTagsOpenTheirTimeline() {
        BrowseData.user("13906001101", "逛标签");
        Host.login("13906001101");

        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TagSubscribeActivity.class));
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 8));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("咖啡", ((TextView) row.findViewById(R.id.text_item_0)).getText().toString());
        assertEquals(0xff8b5a2b, ((ColorDrawable) row.findViewById(R.id.image_item_0).getBackground()).getColor());

        list.performItemClick(row, 2, 2);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TagTimelineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("咖啡", open.getStringExtra("extra_tag"));
    }
}
