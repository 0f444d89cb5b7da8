package me.pinv.pin.shaiba.modules.watermarker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import me.pinv.pin.support.log.Logger;

/**
 * Loads watermark pictures bundled in the app's assets.
 */
public class AssetImageUtil {

    /**
     * Decodes the asset at path, relative to the assets root (e.g.
     * "miscrospur/special_icon_none.png"). Returns null for a null path, a missing asset or one
     * that can't be decoded.
     */
    public static Bitmap getImageBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.w("AssetImageUtil getImageBitmap " + path + " error:" + e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
