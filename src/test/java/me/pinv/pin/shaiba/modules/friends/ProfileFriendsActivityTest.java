package me.pinv.pin.shaiba.modules.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import me.pinv.pin.host.Host;
import me.pinv.pin.widget.toplistview.TopFillListView;

import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.friends;
import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.product;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends timeline in its own activity (FriendsActivity), opened by its intent: load, pull to refresh, reopen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFriendsActivityTest {

    @Test
    public void friendsTimelineOutsideTheMainScreen() {
        JsonObject friend = Host.newUser("时间线友");
        product(friend, "朋友的第一件");
        JsonObject me = Host.newUser("时间线我");
        friends(me, friend);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class);

        Activity screen = Host.launch(intent);
        assertTrue(Host.idleUntil(() -> Host.texts(screen).contains("朋友的第一件")));

        product(friend, "朋友的第二件");
        ((TopFillListView) screen.findViewById(R.id.list)).startUpdateImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the refresh starts 2 s after the pull
        assertTrue(Host.idleUntil(() -> Host.texts(screen).contains("朋友的第二件")));

        // Opened again soon after: the timeline comes from the local cache without a new fetch.
        Activity again = Host.launch(intent);
        assertTrue(Host.texts(again).contains("朋友的第二件"));
    }
}
