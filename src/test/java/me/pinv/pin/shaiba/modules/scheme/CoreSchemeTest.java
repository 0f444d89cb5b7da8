package me.pinv.pin.shaiba.modules.scheme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.invitecode.InviteCodeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreSchemeTest {

    /** pinv:// links reach SchemeActivity, which hands invite codes and posts on and closes. */
    @Test
    public void schemeLinksOpenInviteCodeAndDetail() {
        Intent invite = open("pinv://invite?inviteCode=s_b_LU01");
        assertEquals(InviteCodeActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("s_b_LU01", invite.getStringExtra("extra_invite_code"));

        Intent detail = open("pinv://detail?productId=101");
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("extra_product_id"));
    }

    /** Resolves the link as the system would, runs the activity, and returns what it started. */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Host.launch(view);
        assertTrue(activity instanceof SchemeActivity);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
