package me.pinv.pin.modules.publish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prilatia.wuyue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import me.pinv.pin.host.Host;
import me.pinv.pin.modules.ModulesFixtures;
import me.pinv.pin.modules.camera.CameraActivity;
import me.pinv.pin.modules.products.ProductsActivity;
import me.pinv.pin.shaiba.modules.browser.BrowserActivity;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModulesPlanPublicTest {

    @Before
    public void login() {
        Host.newUser("链接用户");
    }

    /** A link on a web page: BrowserActivity hands it on (ACTION_VIEW), and it reaches the router. */
    private static Activity open(String link) {
        Activity browser = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.KEY_TARGET_URL, "http://app.example/campaign"));
        WebView web = (WebView) ((FrameLayout) browser.findViewById(R.id.webview_container)).getChildAt(0);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent view = shadowOf(browser).getNextStartedActivity();
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(PlanPublicActivity.class.getName(), found.activityInfo.name);
        return Host.launch(view.setClassName(found.activityInfo.packageName, found.activityInfo.name));
    }

    /** shaibapublish: camera, then the watermark step, then the editor with the photo and the link's tag. */
    @Test
    public void publishLinkRunsCameraWatermarkEditor() throws Exception {
        Activity router = open("shaibapublish://?tag=%E6%99%92%E5%8D%95");
        ShadowActivity shadow = shadowOf(router);
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        File shot = ModulesFixtures.photo("plan/shot.jpg", 80, 80);
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", shot.getAbsolutePath()));
        Intent watermark = shadow.getNextStartedActivity();
        assertEquals(WatermarkActivity.class.getName(), watermark.getComponent().getClassName());
        assertEquals(shot.getAbsolutePath(), watermark.getStringExtra("path"));
        assertEquals(Uri.fromFile(shot), watermark.getParcelableExtra("uri"));

        shadow.receiveResult(watermark, Activity.RESULT_OK, new Intent().putExtra("path", shot.getAbsolutePath()));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList("晒单"), editor.getStringArrayListExtra(PublishActivity.EXTRA_TAGS));
        assertEquals(shot.getAbsolutePath(), ((ImageCellItem) ((List<?>) editor.getSerializableExtra("extra_cell_items")).get(0)).url);
        assertTrue(router.isFinishing());
    }

    /** shaibataobaolist: the Taobao order import with the tag; a cancelled camera closes the router. */
    @Test
    public void taobaoLinkOpensOrdersAndCancelCloses() {
        Activity router = open("shaibataobaolist://?tag=%E6%95%B0%E7%A0%81");
        Intent orders = shadowOf(router).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(Arrays.asList("数码"), orders.getStringArrayListExtra(ProductsActivity.EXTRA_TAGS));
        assertTrue(router.isFinishing());

        Activity other = open("shaibapublish://?tag=a");
        Intent camera = shadowOf(other).getNextStartedActivity();
        shadowOf(other).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }
}
