/*
 * Stand-in for the support library's RenderScript Allocation (not served): a copy of a bitmap's
 * ARGB pixels that scripts read and write.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final RenderScript mRS;
    final int mWidth;
    final int mHeight;
    final int[] mPixels;

    private Allocation(RenderScript rs, int width, int height) {
        mRS = rs;
        mWidth = width;
        mHeight = height;
        mPixels = new int[width * height];
    }

    /**
     * Makes an allocation of the bitmap's size holding a copy of its pixels.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        rs.checkAlive();
        Allocation allocation = new Allocation(rs, bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(allocation.mPixels, 0, allocation.mWidth, 0, 0, allocation.mWidth, allocation.mHeight);
        return allocation;
    }

    /**
     * Writes the pixels into a mutable bitmap of the same size.
     */
    public void copyTo(Bitmap bitmap) {
        mRS.checkAlive();
        if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            throw new IllegalArgumentException("bitmap is " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", allocation is " + mWidth + "x" + mHeight);
        }
        bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    /**
     * Ends this allocation. Its pixels live on the Java heap, so there is nothing native to free.
     */
    public void destroy() {
    }
}
