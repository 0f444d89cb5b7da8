package me.pinv.pin.modules.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.pinv.pin.support.log.Logger;

/**
 * Photo file helpers of the camera screens: saving, size-limited loading and the EXIF rotation.
 * (me.pinv.pin.modules.filter.util.ImageUtil is a different class, for asset images.)
 */
public class ImageUtil {

    /**
     * Clockwise rotation (0, 90, 180 or 270) that the EXIF orientation of the JPEG at path asks
     * for; 0 when there is none or the file can't be read.
     */
    public static int getImageRotateDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.w("ImageUtil getImageRotateDegree error:" + e.toString());
            return 0;
        }
    }

    /**
     * Writes degree (0, 90, 180 or 270; other values count as 0) into the EXIF orientation of the
     * JPEG at path, so getImageRotateDegree reads it back.
     */
    public static void saveImageRotateDegree(String path, int degree) {
        int orientation;
        switch (((degree % 360) + 360) % 360) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            Logger.w("ImageUtil saveImageRotateDegree error:" + e.toString());
        }
    }

    /**
     * Saves the bitmap as a JPEG (quality 90) at path. Returns false when the file can't be
     * written.
     */
    public static boolean saveBitmapAsFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.w("ImageUtil saveBitmapAsFile error:" + e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes the image at uri subsampled by the smallest power of two that keeps its pixel count
     * (width x height) at most maxPixels. Returns null when it can't be opened or decoded.
     */
    public static Bitmap loadBitmapWithSizeLimitation(Context context, Uri uri, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!decodeBounds(context, uri, options)) {
            return null;
        }
        int sampleSize = 1;
        long pixels = (long) options.outWidth * options.outHeight;
        while (maxPixels > 0 && pixels / ((long) sampleSize * sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Logger.w("ImageUtil loadBitmapWithSizeLimitation error:" + e.toString());
        } catch (OutOfMemoryError e) {
            Logger.w("ImageUtil loadBitmapWithSizeLimitation out of memory " + uri);
        } finally {
            closeQuietly(in);
        }
        return bitmap;
    }

    /** Reads the bounds only; false when the image can't be opened. */
    private static boolean decodeBounds(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (IOException e) {
            Logger.w("ImageUtil loadBitmapWithSizeLimitation error:" + e.toString());
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
