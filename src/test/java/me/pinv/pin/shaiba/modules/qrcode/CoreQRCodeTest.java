package me.pinv.pin.shaiba.modules.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import me.pinv.pin.host.Host;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreQRCodeTest {

    /** The QR code screen from its intent loads the image by URL and saves it as a file. */
    @Test
    public void showsAndSavesTheQRCode() {
        Host.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra(QRCodeActivity.EXTRA_TAG_QR_URL, "http://api.example/files/seed-qr-tag1.png");
        Activity activity = Host.launch(intent);
        ImageView image = (ImageView) activity.findViewById(R.id.image_qrcode);
        assertTrue(Host.idleUntil(() -> image.getDrawable() != null));

        activity.findViewById(R.id.text_qrcode_save).performClick();
        assertTrue(Host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("二维码已保存到 ")));
        String path = ShadowToast.getTextOfLatestToast().substring("二维码已保存到 ".length());
        assertTrue(new File(path).length() > 0);

        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
