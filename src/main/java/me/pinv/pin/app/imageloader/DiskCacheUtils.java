package me.pinv.pin.app.imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Access to UIL's disk cache.
 */
public class DiskCacheUtils {

    /**
     * The disk cache file of the image at url, or null when the image loader is not set up or the
     * image was never cached.
     */
    public static File getCachePath(String url) {
        if (url == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        return ImageLoader.getInstance().getDiskCache().get(url);
    }
}
