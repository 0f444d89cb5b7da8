package me.pinv.pin.shaiba.modules.settings.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.interest.InterestActivity;
import me.pinv.pin.shaiba.modules.location.AccountLocationTest;
import me.pinv.pin.shaiba.modules.login.AccountFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    /**
     * A new user's first profile: photo from the gallery (its crop answer played here, as no
     * picker app is installed), nickname, sex and place → setUserInfo.json multipart → interest tags.
     */
    @Test
    public void firstProfileUploadsPhotoNickSexPlace() {
        String phone = AccountFlow.newPhone();
        Intent first = AccountFlow.signIn(phone, null);
        ActivityController<ProfileSettingActivity> profile = Robolectric.buildActivity(ProfileSettingActivity.class, first).setup();
        Activity screen = profile.get();
        Host.idle(300);

        screen.findViewById(R.id.image_portrait).performClick();
        Host.idle(100);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("true", gallery.getStringExtra("crop"));
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 90));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        ((EditText) screen.findViewById(R.id.edit_nick)).setText("小新");
        screen.findViewById(R.id.text_sex).performClick();
        Host.idle(100);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("美女", ((TextView) screen.findViewById(R.id.text_sex)).getText().toString());
        AccountLocationTest.chooseLocation(profile, "广东", "深圳", "南山区");

        screen.findViewById(R.id.text_finish).performClick();
        assertTrue(Host.idleUntil(screen::isFinishing));
        assertEquals(InterestActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Store store = Host.backend().store;
        JsonObject user = store.userByPhone(phone);
        assertEquals("小新", Store.str(user, "nick"));
        assertEquals("2", Store.str(user, "sex"));
        assertEquals("广东 深圳 南山区", Store.str(user, "location"));
        String head = Store.str(user, "headImage");
        byte[] uploaded = store.fileBytes(head.substring(Store.FILES_URL.length()));
        assertTrue(uploaded.length > 0);
        assertEquals(head, AccountFlow.pref("head_image"));
        assertEquals("小新", AccountFlow.pref("nickname"));
        assertTrue(AccountFlow.flag("fill_info"));
    }

    /** No photo yet, or an empty nickname, is refused on the spot; a fixed nickname is saved and the screen returns OK. */
    @Test
    public void profileGuardsPhotoAndNickname() {
        Host.backend();
        ActivityController<ProfileSettingActivity> profile = Robolectric.buildActivity(ProfileSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileSettingActivity.class)).setup();
        profile.get().findViewById(R.id.text_finish).performClick();
        assertEquals("第一次来五月，还是先设置一个头像吧", ShadowToast.getTextOfLatestToast());

        JsonObject me = Host.newUser("旧昵称");
        profile = Robolectric.buildActivity(ProfileSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileSettingActivity.class)).setup();
        Activity screen = profile.get();
        EditText nick = (EditText) screen.findViewById(R.id.edit_nick);
        assertEquals("旧昵称", nick.getText().toString());
        nick.setText("  ");
        screen.findViewById(R.id.text_finish).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());

        nick.setText("新昵称");
        screen.findViewById(R.id.text_finish).performClick();
        assertTrue(Host.idleUntil(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("新昵称", Store.str(Host.backend().store.userByPhone(Store.str(me, "phone")), "nick"));
        assertEquals("新昵称", AccountFlow.pref("nickname"));
    }
}
