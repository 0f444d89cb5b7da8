package me.pinv.pin.shaiba.modules.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.login.AccountFlow;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.shaiba.modules.notify.NotifyActivity;
import me.pinv.pin.shaiba.modules.settings.about.AboutUsActivity;
import me.pinv.pin.shaiba.modules.settings.feedback.FeedBackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** The menu opens notifications, feedback and about; exit, confirmed, clears the login keys and goes to the landing. */
    @Test
    public void menuEntriesAndLogout() {
        Host.newUser("设置者");
        Activity settings = open();
        assertEquals("V1.0", ((TextView) settings.findViewById(R.id.text_versionname)).getText().toString());
        assertEquals(NotifyActivity.class.getName(), tap(settings, R.id.layout_menu_notify));
        assertEquals(FeedBackActivity.class.getName(), tap(settings, R.id.layout_menu_suggest));
        assertEquals(AboutUsActivity.class.getName(), tap(settings, R.id.layout_menu_aboutus));

        settings.findViewById(R.id.text_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录?", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.positiveButton).performClick();
        assertTrue(settings.isFinishing());
        Intent landing = shadowOf(settings).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(AccountFlow.pref("phone"));
        assertNull(AccountFlow.pref("userid"));
        assertNull(AccountFlow.pref("nickname"));
        assertFalse(AccountFlow.flag("verify_phone"));
        assertFalse(AccountFlow.flag("fill_info"));

        // logged out, the menu offers no exit
        assertEquals(View.INVISIBLE, open().findViewById(R.id.text_exit).getVisibility());
    }

    private static Activity open() {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    private static String tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
