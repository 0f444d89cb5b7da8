/*
 * Pairs a display label with a GPUImage filter for the rows FilterAdapter shows. The bitmap
 * constructor chooses the filter from the label and at once renders a 160 by 160 preview through
 * it. The resource constructor takes a ready filter and a drawable id and renders nothing. Which
 * fields are filled therefore depends on the constructor: mBitmap only by the first and mResid
 * only by the second.
 */
package me.pinv.pin.shaiba.modules.watermarker.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import me.pinv.pin.filter.GPUImageCustomFiveFilter;
import me.pinv.pin.filter.GPUImageCustomFourFilter;
import me.pinv.pin.filter.GPUImageCustomOneFilter;
import me.pinv.pin.filter.GPUImageCustomSevenFilter;
import me.pinv.pin.filter.GPUImageCustomSixFilter;
import me.pinv.pin.filter.GPUImageCustomThreeFilter;
import me.pinv.pin.filter.GPUImageCustomTwoFilter;
import me.pinv.pin.filter.GPUImageNormalFilter;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.xhs_filter.AmaroFilter;
import me.pinv.pin.xhs_filter.LomofFilter;

public class FilterHolder {

    private Context mContext;
    private GPUImageFilter mImageFilter;
    private GPUImage mImage;
    private String mLabel;
    private Bitmap mBitmap;

    private int mResid;
    public FilterHolder(Context context, Bitmap bitmap, String label) {
        mContext = context;
        // mLabel must be set before createFilter runs, because the filter is picked from it.
        mLabel = label;
        mImage = new GPUImage(mContext);
        mImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        mImage.setFilter(createFilter());
        // createScaledBitmap ignores the source proportions, so a 320 by 160 photo is squashed
        // into a 160 by 160 square before filtering.
        mBitmap = mImage.getBitmapWithFilterApplied(Bitmap.createScaledBitmap(bitmap, 160, 160, true));
    }

    public FilterHolder(Context context, int resid, String label, GPUImageFilter imageFilter) {
        mContext = context;
        mLabel = label;
        mImage = new GPUImage(mContext);
        mImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        mImageFilter = imageFilter;
        mImage.setFilter(mImageFilter);
        mResid = resid;

    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public GPUImageFilter getImageFilter() {
        return mImageFilter;
    }

    /**
     * Matches mLabel against nine fixed labels with TextUtils.equals, so a null or unknown label
     * falls through to GPUImageNormalFilter. Each call builds a new filter and stores it in
     * mImageFilter but does not pass it to mImage. Calling it after construction therefore changes
     * what getImageFilter returns, not the filter the GPUImage uses.
     */
    public GPUImageFilter createFilter() {
        Logger.d("FilterHolder createFilter ------");
        if(TextUtils.equals(mLabel, "清爽")) {
            mImageFilter = new GPUImageCustomOneFilter(mContext);
        } else if(TextUtils.equals(mLabel, "炙烤")) {
            mImageFilter = new GPUImageCustomTwoFilter(mContext);
        } else if(TextUtils.equals(mLabel, "鲜甜")) {
            mImageFilter = new GPUImageCustomThreeFilter(mContext);
        } else if(TextUtils.equals(mLabel, "香浓")) {
            mImageFilter = new GPUImageCustomFourFilter(mContext);
        } else if(TextUtils.equals(mLabel, "甘醇")) {
            mImageFilter = new GPUImageCustomFiveFilter(mContext);
        } else if(TextUtils.equals(mLabel, "暗黑")) {
            mImageFilter = new GPUImageCustomSixFilter(mContext);
        } else if(TextUtils.equals(mLabel, "沁心")) {
            mImageFilter = new GPUImageCustomSevenFilter(mContext);
        } else if(TextUtils.equals(mLabel, "Amaro")) {
            mImageFilter = new AmaroFilter(mContext);
        } else if(TextUtils.equals(mLabel, "Lomof")) {
            mImageFilter = new LomofFilter(mContext);
        } else {
            mImageFilter = new GPUImageNormalFilter(mContext);
        }

        return mImageFilter;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getResid() {
        return mResid;
    }
}
