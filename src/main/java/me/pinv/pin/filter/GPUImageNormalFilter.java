package me.pinv.pin.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The "original" entry: draws the picture unchanged.
 */
public class GPUImageNormalFilter extends GPUImageFilter {

    public GPUImageNormalFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
