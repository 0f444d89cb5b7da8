package me.pinv.pin.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its uri is shown in this process; later displays of the same
 * uri (e.g. from the memory cache while scrolling) appear at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    private static final int FADE_IN_MILLIS = 500;

    /** Shared by all listeners, so an image fades in once whichever list shows it first. */
    private static final Set<String> sDisplayedImages = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && imageUri != null && view instanceof ImageView) {
            if (sDisplayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, FADE_IN_MILLIS);
            }
        }
    }
}
