package me.pinv.pin.modules.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run profile, its guards, and the upload to setUserInfo.json. */
@RunWith(RobolectricTestRunner.class)
public class ModulesProfileTest {

    @Test
    public void fillsInAndUploadsTheProfile() throws Exception {
        JsonObject me = Host.newUser("");
        String firstHead = Store.str(me, "headImage");
        Activity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_USER_FIRST_SET, true));

        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_nick)).setText("小满");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.text_sex).performClick();
        Host.idle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("美女", ((TextView) activity.findViewById(R.id.text_sex)).getText().toString());
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("还没有设置头像噢", ShadowToast.getTextOfLatestToast());

        // The portrait from the gallery, cropped by the picker (return-data).
        activity.findViewById(R.id.image_portrait).performClick();
        Host.idle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap portrait = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.MAGENTA);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", portrait));

        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        JsonObject user = Host.backend().store.userByPhone(Store.str(me, "phone"));
        assertEquals("小满", Store.str(user, "nick"));
        assertEquals("2", Store.str(user, "sex"));
        assertTrue(Store.str(user, "headImage").startsWith(Store.FILES_URL));
        assertTrue(!Store.str(user, "headImage").equals(firstHead));
        assertEquals(Store.str(user, "headImage"), ConfigSet.getString("head_image"));
        assertEquals("小满", ConfigSet.getString("nickname"));
        assertEquals(ShaibaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
