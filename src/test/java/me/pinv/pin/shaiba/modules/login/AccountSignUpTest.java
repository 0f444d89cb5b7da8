package me.pinv.pin.shaiba.modules.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.interest.InterestActivity;
import me.pinv.pin.shaiba.modules.settings.profile.ProfileSettingActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;

import static me.pinv.pin.shaiba.modules.login.AccountFlow.flag;
import static me.pinv.pin.shaiba.modules.login.AccountFlow.issuedCode;
import static me.pinv.pin.shaiba.modules.login.AccountFlow.newPhone;
import static me.pinv.pin.shaiba.modules.login.AccountFlow.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSignUpTest {

    /** Launcher → intro → landing → phone login → register.json → the code screen, for a new phone. */
    @Test
    public void phoneLoginFromLauncherRegisters() {
        Host.backend();
        Activity intro = Host.launchFollowing(Host.launcherIntent());
        intro.findViewById(R.id.layout_next).performClick();
        Activity landing = Host.launch(shadowOf(intro).getNextStartedActivity());
        assertEquals(LandingActivity.class, landing.getClass());
        View buttons = landing.findViewById(R.id.login_layout);
        assertTrue(Host.idleUntil(() -> buttons.getVisibility() == View.VISIBLE));
        landing.findViewById(R.id.layout_wx_login).performClick();
        Activity login = Host.launch(shadowOf(landing).getNextStartedActivity());
        assertEquals(LoginActivity.class, login.getClass());

        String phone = newPhone();
        AccountFlow.enterPhone(login, phone);
        Intent validate = shadowOf(login).getNextStartedActivity();
        assertEquals(ValidateCodeActivity.class.getName(), validate.getComponent().getClassName());
        assertEquals(phone, validate.getStringExtra("extra_phone"));
        assertNotNull(Host.backend().store.userByPhone(phone));
        assertTrue(issuedCode(phone).matches("\\d{6}"));
        Activity code = Host.launch(validate);
        assertEquals("验证码已发送至 " + phone, ((TextView) code.findViewById(R.id.text_phone_number)).getText().toString());
    }

    /** An empty phone is not sent; one the server refuses stays on the screen with its message. */
    @Test
    public void loginRefusesEmptyAndMalformedPhone() {
        Host.backend();
        Activity login = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Input valid...", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edit_phone_number)).setText("12a45");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.idleUntil(() -> "注册失败手机号码不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * A wrong code is refused; after the countdown a new code is sent, the SMS receiver fills it
     * in, and it logs the new user in and opens the first profile setting.
     */
    @Test
    public void codeCheckLogsNewUserInToFirstProfile() {
        String phone = newPhone();
        Activity validate = Host.launch(shadowOf(AccountFlow.enterPhone(phone, null)).getNextStartedActivity());
        String first = issuedCode(phone);
        EditText codeEdit = (EditText) validate.findViewById(R.id.edit_validate_code);
        codeEdit.setText(String.format("%06d", (Integer.parseInt(first) + 1) % 1000000));
        validate.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.idleUntil(() -> "获取微信个人信息失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(pref("phone"));

        TextView resend = (TextView) validate.findViewById(R.id.text_resend);
        assertFalse(resend.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", resend.getText().toString());
        assertTrue(resend.isClickable());
        resend.performClick();
        assertTrue(Host.idleUntil(() -> !first.equals(issuedCode(phone))));

        String code = issuedCode(phone);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("10690000", "Your code is " + code + ", valid 10 min")});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        Host.idle(100);
        assertEquals(code, codeEdit.getText().toString());

        validate.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(validate).peekNextStartedActivity() != null));
        Intent next = shadowOf(validate).getNextStartedActivity();
        assertEquals(ProfileSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_is_first_setting", false));
        JsonObject user = Host.backend().store.userByPhone(phone);
        assertEquals(phone, pref("phone"));
        assertEquals(Store.str(user, "userId"), pref("userid"));
        assertTrue(flag("verify_phone"));
        assertFalse(flag("fill_info"));
        assertNull(issuedCode(phone));
    }

    /** A returning user with a profile goes to the main screen, or to the interest tags while he has none. */
    @Test
    public void codeCheckRoutesReturningUsers() {
        Store store = Host.backend().store;
        String withTags = newPhone();
        String withoutTags = newPhone();
        synchronized (store) {
            for (String phone : new String[]{withTags, withoutTags}) {
                JsonObject user = new JsonObject();
                user.addProperty("userId", store.nextId());
                user.addProperty("phone", phone);
                user.addProperty("nick", "回头客" + phone.substring(9));
                user.addProperty("headImage", Store.FILES_URL + "seed-" + phone + ".png");
                user.addProperty("sex", 2);
                store.table("users").add(user);
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("userId", Store.str(store.userByPhone(withTags), "userId"));
            sub.addProperty("tag", "咖啡");
            store.table("subscriptions").add(sub);
        }

        assertEquals(ShaibaActivity.class.getName(), AccountFlow.signIn(withTags, null).getComponent().getClassName());
        assertEquals(withTags, pref("phone"));
        assertEquals("回头客" + withTags.substring(9), pref("nickname"));
        assertTrue(flag("fill_info"));

        assertEquals(InterestActivity.class.getName(), AccountFlow.signIn(withoutTags, null).getComponent().getClassName());
        assertEquals(withoutTags, pref("phone"));
        assertEquals(Store.str(store.userByPhone(withoutTags), "userId"), pref("userid"));
        assertNotEquals(pref("userid"), Store.str(store.userByPhone(withTags), "userId"));
    }

    /** An SMS-DELIVER PDU (GSM 7-bit, no SMSC) from the sender with the text, as the radio hands it on. */
    static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(sender.length());
        out.write(0x81);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x00);
        for (int b : new int[]{0x62, 0x21, 0x71, 0x11, 0x00, 0x00, 0x00}) {
            out.write(b);
        }
        out.write(text.length());
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }
}
