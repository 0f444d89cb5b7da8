package me.pinv.pin.shaiba.modules.interest;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.login.AccountFlow;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountInterestTest {

    /** The server's tags three to a row; fewer than 5 picked keeps the button off; 5 are saved as subscriptions → main. */
    @Test
    public void pickFiveTagsSavesThemAndOpensMain() {
        JsonObject me = Host.newUser("挑标签");
        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), InterestActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getChildCount() > list.getHeaderViewsCount() + 1);

        List<String> picked = new ArrayList<>();
        TextView next = (TextView) screen.findViewById(R.id.text_next_summary);
        for (int cell = 0; cell < 5; cell++) {
            View row = list.getChildAt(list.getHeaderViewsCount() + cell / 3);
            int n = cell % 3;
            View item = row.findViewById(n == 0 ? R.id.layout_item_0 : n == 1 ? R.id.layout_item_1 : R.id.layout_item_2);
            picked.add(((TextView) item.findViewById(n == 0 ? R.id.text_item_0 : n == 1 ? R.id.text_item_1 : R.id.text_item_2)).getText().toString());
            item.performClick();
            if (cell == 3) {
                assertEquals("请至少再选1个", next.getText().toString());
                assertFalse(next.isEnabled());
            }
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_next_summary).getVisibility());
        assertEquals("下一步", next.getText().toString());
        assertTrue(next.isEnabled());

        next.performClick();
        assertTrue(Host.idleUntil(screen::isFinishing));
        assertEquals(ShaibaActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Store store = Host.backend().store;
        Set<String> saved = new HashSet<>();
        synchronized (store) {
            for (JsonObject row : store.filter("subscriptions", "userId", Store.str(me, "userId"))) {
                saved.add(Store.str(row, "tag"));
            }
        }
        assertEquals(new HashSet<>(picked), saved);
    }
}
