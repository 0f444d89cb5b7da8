package me.pinv.pin.modules;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import backend.Store;
import me.pinv.pin.host.Host;

/**
 * What the older screens' tests share: a user of their own (logged in by the app's keys), JPEG
 * photos on the device, and the cameras a phone reports (a back one and a front one).
 */
public final class ModulesFixtures {

    /** A new user in the backend replacement, logged in. */
    public static JsonObject loginNewUser(String nick) {
        Store s = Host.backend().store;
        JsonObject u = new JsonObject();
        synchronized (s) {
            String id = s.nextId();
            u.addProperty("userId", id);
            u.addProperty("phone", "1371000" + id);
            u.addProperty("extraId", "1371000" + id);
            u.addProperty("nick", nick);
            u.addProperty("headImage", "");
            u.addProperty("sex", 0);
            u.addProperty("createTime", s.now());
            s.table("users").add(u);
        }
        Host.login(Store.str(u, "phone"));
        return u;
    }

    /** A w x h JPEG (a colour band per half), as a camera or the gallery would hand it over. */
    public static byte[] jpeg(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, (y < h / 2 ? Color.ORANGE : Color.BLUE).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A JPEG photo file in the app's files, named as given. */
    public static File photo(String name, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(w, h));
        }
        return file;
    }

    /** The cameras of a phone: 0 the back one (sensor at 90 degrees), 1 the front one (270). */
    public static void phoneCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P,
                    ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        }
    }

    private ModulesFixtures() {
    }
}
