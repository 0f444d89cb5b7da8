package me.pinv.pin.shaiba.modules.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.tourist.TouristActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreGuideTest {

    /** The older landing, from its intent: buttons fade in; WeChat is missing here; skip leads to the tourist feed. */
    @Test
    public void guideOffersWeChatAndSkip() {
        Activity guide = Host.launch(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_reg).getVisibility());

        guide.findViewById(R.id.layout_wx_login).performClick();
        assertEquals("你还有安装微信APP", ShadowToast.getTextOfLatestToast());
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.text_skip_login).performClick();
        assertEquals(TouristActivity.class.getName(), CoreLandingTest.nextStarted(guide));
        assertTrue(guide.isFinishing());
    }

    /** A WeChat sign-in in progress (its broadcast) closes the guide. */
    @Test
    public void weChatLoginBroadcastClosesTheGuide() {
        Activity guide = Host.launch(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        LocalBroadcastManager.getInstance(guide).sendBroadcast(new Intent(GuideActivity.ACTION_WX_LOGIN));
        Host.idle(100);
        assertTrue(guide.isFinishing());
    }
}
