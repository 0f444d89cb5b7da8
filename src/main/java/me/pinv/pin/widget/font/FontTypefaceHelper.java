package me.pinv.pin.widget.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The one typeface of the app's text views and of the text they measure or draw themselves (tag
 * spans). No font file ships with the app, so it is the system default.
 */
public class FontTypefaceHelper {
    private static FontTypefaceHelper sInstance;

    private final Typeface mTypeface;

    private FontTypefaceHelper() {
        mTypeface = Typeface.DEFAULT;
    }

    /**
     * The context would be needed to read a font from the assets; with the system default it is
     * not used.
     */
    public static synchronized FontTypefaceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontTypefaceHelper();
        }
        return sInstance;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
