package me.pinv.pin.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import me.pinv.pin.app.C;
import me.pinv.pin.support.log.Logger;

/**
 * Files and folders for images. Each method creates the folder it returns a file in; the files
 * themselves are left for the caller (or the camera / crop app) to write.
 */
public class FileUtils {

    private static final String IMAGE_CACHE_DIR = "image";

    /**
     * The app's own external files folder of the given type (e.g. "image"), falling back to a
     * folder of that name in the internal files dir when no external storage is mounted.
     */
    public static File getExFileDir(String type) {
        Context context = C.get();
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        return ensureDir(dir);
    }

    /**
     * A new, not yet existing jpg file with a random name in the image cache folder.
     */
    public static File getRandomImageCache() {
        return new File(getImageCacheDir(), UUID.randomUUID().toString().replace("-", "") + ".jpg");
    }

    /**
     * A new jpg file named by the current time in milliseconds in the image cache folder.
     */
    public static File newImageCacheFileWithTimestampJpgName() {
        return new File(getImageCacheDir(), System.currentTimeMillis() + ".jpg");
    }

    /**
     * A new file in the internal cache dir, named by prefix plus the current time, e.g.
     * "image_1400000000000.jpg". Meant for short-lived files such as an avatar before upload.
     */
    public static File newMemoryFile(String prefix) {
        File dir = ensureDir(C.get().getCacheDir());
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The system camera folder, DCIM/Camera on external storage, created if needed. Falls back to
     * the app's own DCIM folder when external storage is not mounted.
     */
    public static String getSystemCameraPath() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "Camera");
            ensureDir(dir);
        }
        if (dir == null || !dir.isDirectory()) {
            dir = getExFileDir(Environment.DIRECTORY_DCIM);
        }
        return dir.getAbsolutePath();
    }

    /**
     * A new photo file "IMG_yyyyMMdd_HHmmss.jpg" in the system camera folder, for a camera to
     * write into.
     */
    public static File newCameraImageFile() {
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + ".jpg";
        return new File(getSystemCameraPath(), name);
    }

    public static String newCameraImageFilePath() {
        return newCameraImageFile().getAbsolutePath();
    }

    /**
     * The app's own external cache folder "image" (internal cache when there is none).
     */
    private static File getImageCacheDir() {
        Context context = C.get();
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return ensureDir(new File(cacheDir, IMAGE_CACHE_DIR));
    }

    private static File ensureDir(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.w("FileUtils ensureDir can't create " + dir.getAbsolutePath());
        }
        return dir;
    }
}
