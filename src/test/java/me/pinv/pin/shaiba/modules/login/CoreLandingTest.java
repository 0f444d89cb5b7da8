package me.pinv.pin.shaiba.modules.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.tourist.TouristActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreLandingTest {

    /**
     * Before the init config arrives the WeChat button asks for WeChat, which this host lacks;
     * the config then reveals a plain login button (loginSkipWx) leading to LoginActivity, and
     * skip leads to the tourist feed.
     */
    @Test
    public void initConfigRevealsLoginAndSkip() {
        Activity landing;
        synchronized (Host.backend().store) { // the config answer waits until the tap is done
            landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
            landing.findViewById(R.id.layout_wx_login).performClick();
            assertEquals("你还有安装微信APP", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(landing).getNextStartedActivity());
        }
        View buttons = landing.findViewById(R.id.login_layout);
        assertTrue(Host.idleUntil(() -> buttons.getVisibility() == View.VISIBLE));
        assertEquals("登录", ((TextView) landing.findViewById(R.id.text_login)).getText().toString());
        assertEquals(View.GONE, landing.findViewById(R.id.img_wx).getVisibility());

        landing.findViewById(R.id.layout_wx_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(landing));
        landing.findViewById(R.id.text_skip_login).performClick();
        assertEquals(TouristActivity.class.getName(), nextStarted(landing));
    }

    /** When the init config fails, login (without WeChat here) and skip still show and work. */
    @Test
    public void failedInitConfigStillRevealsLoginAndSkip() {
        String config = "/ypw/config/getInitConfigs.json";
        Host.backend().route(config, req -> {
            throw new Backend.Fail("1", "配置不可用");
        });
        try {
            Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
            View buttons = landing.findViewById(R.id.login_layout);
            assertTrue(Host.idleUntil(() -> buttons.getVisibility() == View.VISIBLE));
            landing.findViewById(R.id.layout_wx_login).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted(landing));
            landing.findViewById(R.id.text_skip_login).performClick();
            assertEquals(TouristActivity.class.getName(), nextStarted(landing));
        } finally {
            Host.backend().route(config, req -> Host.backend().store.config.get("initConfigs"));
        }
    }

    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
