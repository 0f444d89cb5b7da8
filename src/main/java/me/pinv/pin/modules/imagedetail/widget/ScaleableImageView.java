package me.pinv.pin.modules.imagedetail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import me.pinv.pin.modules.imagedetail.ImageMedia;

/**
 * Full-screen image page: the image is fitted to the view, zooms with a pinch (up to 4x) or a
 * double tap (2.5x at the tap, again back to fitted) and pans while zoomed. A single tap and a
 * long press go to the image listeners. While the zoomed image can still pan sideways it reports
 * canScrollHorizontally, so an enclosing ViewPager lets it pan instead of turning the page.
 */
public class ScaleableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /** Fits the drawable into the view. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fit. */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    private OnClickListener mOnImageClickListener;
    private OnLongClickListener mOnImageLongClickListener;

    public ScaleableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Binds the page to a media. The viewer opens on the item with isInitItem true; only that page
     * shows the preview bitmap (the picture already in memory on the screen that opened the
     * viewer, may be null) until the image loader sets the full image.
     */
    public void setImageData(ImageMedia media, boolean isInitItem, Bitmap preview) {
        setContentDescription(media == null ? null : media.getContentResourceUrl());
        if (isInitItem && preview != null) {
            setImageBitmap(preview);
        }
    }

    /**
     * The view to hand to the image loader; this view itself.
     */
    public ImageView getImageView() {
        return this;
    }

    public void setOnImageClickListener(OnClickListener listener) {
        mOnImageClickListener = listener;
    }

    public void setOnImageLongClickListener(OnLongClickListener listener) {
        mOnImageLongClickListener = listener;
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

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        if (direction < 0) {
            return rect.left < -0.5f;
        }
        return rect.right > getWidth() + 0.5f;
    }

    /**
     * Fits the current drawable into the view, centered, and drops any zoom.
     */
    private void resetMatrix() {
        // Runs from the ImageView constructor too, before the matrices exist.
        if (mSuppMatrix == null) {
            return;
        }
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Where the drawable is shown, in view coordinates; null without a sized drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Centers the image on a side where it is smaller than the view, and otherwise keeps the view
     * covered (no gap at an edge).
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = delta(rect.left, rect.right, getWidth());
        float dy = delta(rect.top, rect.bottom, getHeight());
        mSuppMatrix.postTranslate(dx, dy);
    }

    private static float delta(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        applyMatrix();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (getDrawable() == null) {
                return false;
            }
            float target = getScale() * detector.getScaleFactor();
            target = Math.max(1f, Math.min(MAX_SCALE, target));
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
            if (mScaleDetector.isInProgress() || getScale() <= 1f) {
                return false;
            }
            mSuppMatrix.postTranslate(-distanceX, -distanceY);
            checkBounds();
            applyMatrix();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (getDrawable() == null) {
                return false;
            }
            if (getScale() > 1.01f) {
                zoomTo(1f, getWidth() / 2f, getHeight() / 2f);
            } else {
                zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnImageClickListener != null) {
                mOnImageClickListener.onClick(ScaleableImageView.this);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mOnImageLongClickListener != null) {
                mOnImageLongClickListener.onLongClick(ScaleableImageView.this);
            }
        }
    }
}
