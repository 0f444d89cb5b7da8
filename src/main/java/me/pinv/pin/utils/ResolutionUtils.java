package me.pinv.pin.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import me.pinv.pin.app.C;

/**
 * Picks an image URL sized for the screen. Used for the two-per-row product grids.
 */
public class ResolutionUtils {

    /** Square sizes the Taobao image CDN serves through a "_NxN.jpg" suffix. */
    private static final int[] CDN_SIZES = {160, 310, 460, 600};

    /**
     * A Taobao CDN picture (host under taobaocdn.com or alicdn.com) gets the "_NxN.jpg" suffix of
     * the smallest served size that covers half the screen width. Every other URL (the app's own
     * server, local files, null) is returned unchanged.
     */
    public static String getScaledImageUrl(String url) {
        if (TextUtils.isEmpty(url) || !isCdnImage(url)) {
            return url;
        }
        int size = CDN_SIZES[CDN_SIZES.length - 1];
        Context context = C.get();
        if (context != null) {
            int wanted = AppUtil.getScreenWidth(context) / 2;
            for (int cdnSize : CDN_SIZES) {
                if (cdnSize >= wanted) {
                    size = cdnSize;
                    break;
                }
            }
        }
        return url + "_" + size + "x" + size + ".jpg";
    }

    private static boolean isCdnImage(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        String path = url.toLowerCase(Locale.US);
        // A URL that already names a size ("..._310x310.jpg") is left as it is.
        boolean sized = path.matches(".*_\\d+x\\d+\\.jpg$");
        boolean image = path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png");
        return (host.endsWith("taobaocdn.com") || host.endsWith("alicdn.com")) && image && !sized;
    }
}
