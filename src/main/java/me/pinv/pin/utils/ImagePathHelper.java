package me.pinv.pin.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import me.pinv.pin.app.C;
import me.pinv.pin.support.log.Logger;

/**
 * Turns an image Uri into a file path.
 */
public class ImagePathHelper {

    /**
     * file:// gives its path; content:// gives the media DATA column of the row it names. Returns
     * null for a null Uri or when no path can be found.
     */
    public static String getFilePathByUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = C.get().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Logger.w("ImagePathHelper getFilePathByUri " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
