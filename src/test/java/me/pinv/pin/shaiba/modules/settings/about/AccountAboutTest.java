package me.pinv.pin.shaiba.modules.settings.about;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.settings.SettingsActivity;
import me.pinv.pin.shaiba.modules.settings.about.widget.MyWebView;
import me.pinv.pin.support.log.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAboutTest {

    /**
     * Settings → about: version, the bundled privacy page in the web view (its rendering needs
     * a real WebView, which this host lacks), and the logo's long press toggling log-to-file.
     */
    @Test
    public void aboutShowsVersionPageAndTogglesLogging() throws Exception {
        Host.backend();
        Activity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.layout_menu_aboutus).performClick();
        Activity about = Host.launch(shadowOf(settings).getNextStartedActivity());
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());

        MyWebView web = (MyWebView) about.findViewById(R.id.webview);
        assertEquals("file:///android_asset/private.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = about.getAssets().open("private.html")) {
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("隐私条款"));
        }

        assertFalse(Logger.isEnableOutputToText());
        about.findViewById(R.id.image_logo).performLongClick();
        assertEquals("开启协助模式", ShadowToast.getTextOfLatestToast());
        assertTrue(Logger.isEnableOutputToText());
        about.findViewById(R.id.image_logo).performLongClick();
        assertEquals("关闭协助模式", ShadowToast.getTextOfLatestToast());
        assertFalse(Logger.isEnableOutputToText());
    }
}
