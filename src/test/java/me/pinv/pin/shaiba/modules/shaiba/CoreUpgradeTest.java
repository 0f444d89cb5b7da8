package me.pinv.pin.shaiba.modules.shaiba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.shaiba.network.UpgradeInfo;
import me.pinv.pin.storage.ConfigSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreUpgradeTest extends CoreMain {

    /** The day's first start finds a newer version and offers its download to a browser. */
    @Test
    public void newerVersionOffersTheDownload() {
        Host.newUser("升级者");
        JsonObject upgrade = Host.backend().store.config.getAsJsonObject("upgrade");
        Activity main = Host.launch(CoreMain.intent());
        assertTrue(Host.idleUntil(() -> CoreMain.dialog("有新的版本啦") != null));
        Dialog dialog = CoreMain.dialog("有新的版本啦");
        assertEquals(Store.str(upgrade, "description"),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        dialog.findViewById(R.id.positiveButton).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Store.str(upgrade, "url"), download.getDataString());
        assertTrue(ConfigSet.getLong("last_check_update_time", 0) > 0);
    }

    /** An answer whose version is not newer than the app's shows nothing. */
    @Test
    public void sameVersionShowsNoDialog() {
        Host.newUser("无更新者");
        JsonObject upgrade = Host.backend().store.config.getAsJsonObject("upgrade");
        String latest = Store.str(upgrade, "vcode");
        synchronized (Host.backend().store) {
            upgrade.addProperty("vcode", "1"); // the app's own versionCode
        }
        try {
            Host.launch(CoreMain.intent());
            assertTrue(Host.idleUntil(() -> ConfigSet.getLong("last_check_update_time", 0) > 0));
            Host.idle(100);
            assertNull(CoreMain.dialog("有新的版本啦"));
        } finally {
            synchronized (Host.backend().store) {
                upgrade.addProperty("vcode", latest);
            }
        }
    }

    /** The upgrade dialog activity shows what is new; either button closes it. */
    @Test
    public void upgradeDialogActivityShowsTheNews() {
        UpgradeInfo info = new UpgradeInfo();
        info.vcode = "2";
        info.description = "新功能";
        Activity dialog = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AppUpdateDialog.class)
                .putExtra(AppUpdateDialog.EXTRA_UPGRADE_INFO, info));
        assertEquals("新版本发布", ((TextView) dialog.findViewById(R.id.app_update_title)).getText().toString());
        assertEquals("新功能", ((TextView) dialog.findViewById(R.id.app_update_info)).getText().toString());
        ((AppUpdateDialog) dialog).startupdate(null);
        assertTrue(dialog.isFinishing());
    }
}
