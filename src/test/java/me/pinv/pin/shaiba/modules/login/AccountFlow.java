package me.pinv.pin.shaiba.modules.login;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;
import com.prilatia.wuyue.wxapi.WXUserInfo;

import org.robolectric.RuntimeEnvironment;

import backend.Store;
import me.pinv.pin.host.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account tests: sign-up through the app's own login and code screens. */
public final class AccountFlow {

    /** A phone no user has yet. */
    public static String newPhone() {
        return "137" + String.format("%08d", Long.parseLong(Host.backend().store.nextId()));
    }

    /** The code the backend replacement last "sent by SMS" to the phone. */
    public static String issuedCode(String phone) {
        Store store = Host.backend().store;
        synchronized (store) {
            JsonObject row = store.find("codes", "phone", phone);
            return row == null ? null : Store.str(row, "code");
        }
    }

    /** LoginActivity (with the WeChat user as its extra, or none): types the phone and sends it. */
    public static Activity enterPhone(String phone, WXUserInfo wx) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (wx != null) {
            intent.putExtra("extra_wxuserinfo", wx);
        }
        return enterPhone(Host.launch(intent), phone);
    }

    public static Activity enterPhone(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.edit_phone_number)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.idleUntil(login::isFinishing));
        return login;
    }

    /** The code screen the login screen opened: types the code and confirms; returns it once it opened the next screen. */
    public static Activity enterCode(Activity validate, String code) {
        ((EditText) validate.findViewById(R.id.edit_validate_code)).setText(code);
        validate.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(validate).peekNextStartedActivity() != null));
        return validate;
    }

    /** Signs the phone up or in from the login screen to the screen after the code; returns that intent. */
    public static Intent signIn(String phone, WXUserInfo wx) {
        Activity login = enterPhone(phone, wx);
        Activity validate = Host.launch(shadowOf(login).getNextStartedActivity());
        String code = issuedCode(phone);
        assertNotNull(code);
        return shadowOf(enterCode(validate, code)).getNextStartedActivity();
    }

    public static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    public static boolean flag(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(key, false);
    }

    private AccountFlow() {
    }
}
