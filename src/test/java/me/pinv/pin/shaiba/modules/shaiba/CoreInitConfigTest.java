package me.pinv.pin.shaiba.modules.shaiba;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.storage.ConfigSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreInitConfigTest extends CoreMain {

    /** The main screen stores the server's share configs, publish hints and discovery switch. */
    @Test
    public void initConfigIsStored() throws Exception {
        Host.newUser("配置者");
        CoreMain.upgradeCheckedToday();
        JsonObject config = Host.backend().store.config.getAsJsonObject("initConfigs");
        Host.launch(CoreMain.intent());
        assertTrue(Host.idleUntil(() -> !ConfigSet.getString("show_discovery", "").isEmpty()));

        assertEquals(Store.str(config, "showDiscovery"), ConfigSet.getString("show_discovery", ""));
        assertEquals(Store.str(config, "smsShare"), ConfigSet.getString("sms_share_configs", ""));
        assertEquals(Store.str(config.getAsJsonObject("wxShare"), "title"),
                new org.json.JSONObject(ConfigSet.getString("wx_share_configs", "")).getString("title"));
        assertEquals(config.getAsJsonArray("publishTextHints").get(0).getAsString(),
                ConfigSet.getListString("publish_text_hint").get(0));
    }
}
