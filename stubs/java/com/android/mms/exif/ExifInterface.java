/*
 * Stand-in for the MMS app's ExifInterface (not served): reads the EXIF tags of an encoded image
 * through android.media.ExifInterface.
 */
package com.android.mms.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifInterface {
    public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;

    private android.media.ExifInterface mExif;

    /**
     * Reads the EXIF data of an encoded image, e.g. the JPEG bytes a camera delivers. Tags read
     * before are dropped.
     */
    public void readExif(byte[] jpeg) throws IOException {
        mExif = null;
        mExif = new android.media.ExifInterface(new ByteArrayInputStream(jpeg));
    }

    /**
     * Returns the tag as an integer, or null when nothing was read, the tag is missing or is not
     * a number.
     */
    public Integer getTagIntValue(String tag) {
        if (mExif == null) {
            return null;
        }
        String value = mExif.getAttribute(tag);
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Drops the tags read.
     */
    public void clearExif() {
        mExif = null;
    }
}
