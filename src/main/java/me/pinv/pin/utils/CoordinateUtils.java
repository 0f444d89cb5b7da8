package me.pinv.pin.utils;

import android.content.Context;

/**
 * Coordinate conversions. dp2px is the same conversion as AppUtil.dp2px.
 */
public class CoordinateUtils {

    public static int dp2px(Context context, float dp) {
        return AppUtil.dp2px(context, dp);
    }
}
