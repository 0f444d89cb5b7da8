package me.pinv.pin.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.prilatia.wuyue.R;

import me.pinv.pin.app.C;
import me.pinv.pin.app.imageloader.ImageLoaderUtils;

/**
 * The shared UIL display options of the app, one per kind of image, built once.
 */
public class ImageLoaderContants {

    private static DisplayImageOptions sPortraitOptions;
    private static DisplayImageOptions sDefaultPicOptions;
    private static DisplayImageOptions sTagOptions;
    private static DisplayImageOptions sInterestTagOptions;
    private static DisplayImageOptions sPicDetailOptions;
    private static DisplayImageOptions sLargePicOptions;
    private static DisplayImageOptions sGalleryOptions;
    private static ImageLoadingListener sAnimateFirstListener;

    /**
     * Avatars: the default avatar while loading, for an empty uri and on failure; cut into a
     * circle when shown. The cut is a post-processor so the cached bitmap stays square for other
     * uses of the same url.
     */
    public static synchronized DisplayImageOptions getPortraitDisplayImageOptions() {
        if (sPortraitOptions == null) {
            sPortraitOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avatar_default)
                    .showImageForEmptyUri(R.drawable.avatar_default)
                    .showImageOnFail(R.drawable.avatar_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            Bitmap circle = ImageLoaderUtils.getCircleBitmap(C.get(), bitmap);
                            return circle != null ? circle : bitmap;
                        }
                    })
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return sPortraitOptions;
    }

    /**
     * Product and post pictures in lists: the product placeholder while loading, for an empty uri
     * and on failure; memory and disk cache.
     */
    public static synchronized DisplayImageOptions getDefaultPicImageOption() {
        if (sDefaultPicOptions == null) {
            sDefaultPicOptions = pictureBuilder().build();
        }
        return sDefaultPicOptions;
    }

    /**
     * Tag pictures (discover and square tag thumbnails): as the default pictures, with the view
     * cleared first so a recycled cell never shows another tag's picture.
     */
    public static synchronized DisplayImageOptions getTagImageOption() {
        if (sTagOptions == null) {
            sTagOptions = pictureBuilder()
                    .resetViewBeforeLoading(true)
                    .build();
        }
        return sTagOptions;
    }

    /**
     * Interest tag icons. No image for an empty uri (the view is cleared), so the colour the
     * caller sets as background shows through; nothing while loading or on failure either.
     */
    public static synchronized DisplayImageOptions getInterestTagImageOption() {
        if (sInterestTagOptions == null) {
            sInterestTagOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return sInterestTagOptions;
    }

    /**
     * Pictures inside an article body: the product placeholder, decoded at the view's exact size.
     */
    public static synchronized DisplayImageOptions getPicDetailImageOption() {
        if (sPicDetailOptions == null) {
            sPicDetailOptions = pictureBuilder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
        return sPicDetailOptions;
    }

    /**
     * Full-screen viewer: no placeholder, disk cache only (large bitmaps stay out of the memory
     * cache), RGB_565 to halve the memory.
     */
    public static synchronized DisplayImageOptions getLargePicImageOption() {
        if (sLargePicOptions == null) {
            sLargePicOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return sLargePicOptions;
    }

    /**
     * Local photos in the gallery grid: memory cache only (the files are on the device),
     * subsampled by an integer factor.
     */
    public static synchronized DisplayImageOptions getGalleryImageOption() {
        if (sGalleryOptions == null) {
            sGalleryOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.product_image_default)
                    .showImageForEmptyUri(R.drawable.product_image_default)
                    .showImageOnFail(R.drawable.product_image_default)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return sGalleryOptions;
    }

    /**
     * One shared AnimateFirstDisplayListener.
     */
    public static synchronized ImageLoadingListener getAnimateFirstListener() {
        if (sAnimateFirstListener == null) {
            sAnimateFirstListener = new AnimateFirstDisplayListener();
        }
        return sAnimateFirstListener;
    }

    private static DisplayImageOptions.Builder pictureBuilder() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.product_image_default)
                .showImageForEmptyUri(R.drawable.product_image_default)
                .showImageOnFail(R.drawable.product_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer());
    }
}
