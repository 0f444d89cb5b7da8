package me.pinv.pin.shaiba.modules.shaiba;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.pinv.pin.host.Host;
import me.pinv.pin.storage.ConfigSet;

/** What the main-screen tests share: its intent, its dialogs by title, and closing it after each test. */
abstract class CoreMain {

    @After
    public void closeScreens() {
        Host.closeAll();
    }

    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ShaibaActivity.class);
    }

    /** Today's upgrade check done already, so no upgrade dialog comes up. */
    static void upgradeCheckedToday() {
        ConfigSet.setLong("last_check_update_time", System.currentTimeMillis());
    }

    /** The shown dialog with this title, or null. */
    static Dialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) d.findViewById(R.id.dialog_title);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                return d;
            }
        }
        return null;
    }
}
