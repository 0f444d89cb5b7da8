package me.pinv.pin.shaiba.modules.shaiba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.invitecode.InviteCodeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreInviteClipboardTest extends CoreMain {

    /** An invite code in the clipboard opens the invite screen; other text does not. */
    @Test
    public void inviteCodeInClipboardOpensInviteScreen() {
        Host.newUser("剪贴者");
        CoreMain.upgradeCheckedToday();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("hello");
        assertNull(shadowOf(Host.launch(CoreMain.intent())).getNextStartedActivity());

        clipboard.setText(" s_b_SEN2 ");
        Activity main = Host.launch(CoreMain.intent());
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteCodeActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("s_b_SEN2", invite.getStringExtra("extra_invite_code"));
    }
}
