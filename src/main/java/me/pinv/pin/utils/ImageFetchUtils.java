package me.pinv.pin.utils;

import android.content.Intent;

/**
 * Intents for getting an image from another app.
 */
public class ImageFetchUtils {

    /**
     * Picks one image from the gallery; the result's data Uri names it. outputSize is passed as
     * the 1:1 output size hint (outputX / outputY) that pickers may use for the returned image.
     * No crop is asked for, so the picker returns the Uri rather than a bitmap.
     */
    public static Intent getPhotoPickIntent(int outputSize) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        return intent;
    }
}
