package me.pinv.pin.shaiba.modules.crop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image to crop: it zooms with a pinch (from "just covers the clip square" up to 4x that) or a
 * double tap, and pans, always keeping the clip square covered. The clip square is as wide as the
 * view less the horizontal padding on each side and is centered vertically, as in
 * ClipImageBorderView; clip() returns what is inside it.
 */
public class ClipZoomImageView extends ImageView {

    private static final float MAX_SCALE_FACTOR = 4f;
    private static final float DOUBLE_TAP_FACTOR = 2f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final RectF mClipRect = new RectF();
    private final float[] mValues = new float[9];

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    private int mHorizontalPadding;
    /** The scale at which the image just covers the clip square. */
    private float mMinScale = 1f;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        resetMatrix();
    }

    /**
     * The part of the image inside the clip square, as a new square bitmap of the square's size on
     * screen. Null when there is no image or the view is not laid out yet.
     */
    public Bitmap clip() {
        Drawable d = getDrawable();
        if (d == null || !updateClipRect()) {
            return null;
        }
        int side = (int) mClipRect.width();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-mClipRect.left, -mClipRect.top);
        canvas.concat(mMatrix);
        d.draw(canvas);
        return bitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Computes the clip square for the current size; false when it has no area.
     */
    private boolean updateClipRect() {
        int side = getWidth() - 2 * mHorizontalPadding;
        if (side <= 0 || getHeight() <= 0) {
            return false;
        }
        float top = (getHeight() - side) / 2f;
        mClipRect.set(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
        return true;
    }

    /**
     * Scales the image so it just covers the clip square and centers it in the view.
     */
    private void resetMatrix() {
        // Runs from the ImageView constructor too, before the fields exist.
        if (mMatrix == null) {
            return;
        }
        mMatrix.reset();
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && updateClipRect()) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            mMinScale = Math.max(mClipRect.width() / dw, mClipRect.height() / dh);
            mMatrix.postScale(mMinScale, mMinScale);
            mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2f, (getHeight() - dh * mMinScale) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Moves the image back over any edge of the clip square it has uncovered.
     */
    private void checkBounds() {
        Drawable d = getDrawable();
        if (d == null || !updateClipRect()) {
            return;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);
        float dx = 0;
        float dy = 0;
        if (mDisplayRect.left > mClipRect.left) {
            dx = mClipRect.left - mDisplayRect.left;
        } else if (mDisplayRect.right < mClipRect.right) {
            dx = mClipRect.right - mDisplayRect.right;
        }
        if (mDisplayRect.top > mClipRect.top) {
            dy = mClipRect.top - mDisplayRect.top;
        } else if (mDisplayRect.bottom < mClipRect.bottom) {
            dy = mClipRect.bottom - mDisplayRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        mMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        setImageMatrix(mMatrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (getDrawable() == null) {
                return false;
            }
            float target = getScale() * detector.getScaleFactor();
            target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_FACTOR, target));
            zoomTo(target, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScaleDetector.isInProgress() || getDrawable() == null) {
                return false;
            }
            mMatrix.postTranslate(-distanceX, -distanceY);
            checkBounds();
            setImageMatrix(mMatrix);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (getDrawable() == null) {
                return false;
            }
            if (getScale() > mMinScale * 1.01f) {
                zoomTo(mMinScale, getWidth() / 2f, getHeight() / 2f);
            } else {
                zoomTo(mMinScale * DOUBLE_TAP_FACTOR, e.getX(), e.getY());
            }
            return true;
        }
    }
}
