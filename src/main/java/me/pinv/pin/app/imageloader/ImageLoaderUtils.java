/*
 * Crops bitmaps to an oval. makeDst paints a filled oval mask, and getCircleBitmap draws that mask
 * into a new ARGB_4444 bitmap. It then draws the source over the mask with SRC_IN, so only source
 * pixels inside the oval survive.
 */
package me.pinv.pin.app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageLoaderUtils {

    static Paint sBitmapPaint = new Paint();
    static {
        sBitmapPaint.setFilterBitmap(false);
    }

    /**
     * Returns null when src is null or already recycled; otherwise returns a new bitmap the size
     * of src and recycles the temporary mask before returning.
     */
    public static Bitmap getCircleBitmap(Context context, Bitmap src) {
        Bitmap dest = null;
        if (src != null && !src.isRecycled()) {
            dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_4444);
            Bitmap mask = makeDst(src.getWidth(), src.getHeight());
            Canvas canvas = new Canvas(dest);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setFilterBitmap(false);
            // The mask is drawn one pixel in, and its oval stops two pixels short, so for a
            // 100x100 source the oval covers pixels 1 to 99 on each axis.
            canvas.drawBitmap(mask, 1, 1, maskPaint);

            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(src, 0, 0, maskPaint);
            maskPaint.setXfermode(null);

            mask.recycle();
        }
        return dest;
    }

    static Bitmap makeDst(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFFFCC44);
        c.drawOval(new RectF(0f, 0f, w - 2, h - 2), p);
        return bm;
    }
}
