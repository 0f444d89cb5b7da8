package me.pinv.pin.imageloader;

import android.text.TextUtils;

/**
 * Uri helpers for UIL. (me.pinv.pin.app.imageloader.ImageLoaderUtils is a different class, with
 * bitmap helpers.)
 */
public class ImageLoaderUtils {

    /**
     * Makes a uri UIL can load: a plain local path ("/storage/.../a.jpg") becomes
     * "file:///storage/.../a.jpg"; anything that already has a scheme (http, https, file, content,
     * assets, drawable) and null or empty text are returned unchanged.
     */
    public static String transferUri(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl) || pathOrUrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return pathOrUrl;
        }
        return "file://" + pathOrUrl;
    }
}
