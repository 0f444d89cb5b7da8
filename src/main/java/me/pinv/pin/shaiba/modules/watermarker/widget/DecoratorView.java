/*
 * Shows an optional background image and a watermark bitmap that the user can drag, scale and
 * rotate by touch, with a corner handle for scaling. The watermark is placed by a center point, a
 * scale and a rotation in degrees. Drawing, the hit tests and the touch handler all work out the
 * handle position from these same fields, so the fields must stay in step. A touch on the handle
 * scales and rotates, a touch inside the watermark moves it, and lifting the finger hides the
 * handle after a delay through a Handler message. mergeWatermark renders the background and
 * watermark, without the handle, into a new bitmap.
 */
package me.pinv.pin.shaiba.modules.watermarker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilatia.wuyue.R;

public class DecoratorView extends View {
    private Paint       mPaint;
    private Bitmap      mWatermark;
    /**
     * Handle image drawn at the watermark's rotated top-right corner; touches within its bounds
     * scale and rotate the watermark.
     */
    private Bitmap      mHolder;
    /**
     * Watermark rotation in degrees, clockwise as Canvas.rotate applies it; reset to 30 for each
     * new watermark.
     */
    private float       mMarkRotate;
    private float       mMarkScale;
    /**
     * Watermark center in view pixels; set to the middle of the square view on measure and moved
     * by dragging.
     */
    private float       mMarkCenterX;
    private float       mMarkCenterY;
    /**
     * Watermark center and finger position captured at ACTION_DOWN; a drag offsets the center by
     * how far the finger has moved since then.
     */
    private float       mMarkInitX;
    private float       mMarkInitY;
    private float       mInitX;
    private float       mInitY;
    private boolean     mScaleEnable     = false;
    private boolean     mMoveEnable      = false;
    /**
     * Half the watermark diagonal, which is the distance from its center to a corner at scale 1.
     */
    private float       mUnit;
    int                 HOLDER_UNIT_SIZE = 30;
    private float       mPreRotate       = 0f;
    /**
     * Whether the handle is drawn; true from a touch down until the delayed dismiss message runs.
     */
    private boolean     mDrawHolder;
    /**
     * Touches go to View's default handling until this is enabled.
     */
    private boolean     mTouchEnable     = false;

    public DecoratorView(Context context) {
        super(context);
        init();
    }

    public DecoratorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        HOLDER_UNIT_SIZE = (int) (HOLDER_UNIT_SIZE * getResources().getDisplayMetrics().density);
        mPaint = new Paint();
        mPaint.setColor(0xFF00FF33);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);

        // Decoded once; its size also sets the handle's hit area in isScaleTouch.
        mHolder = BitmapFactory.decodeResource(getResources(), R.drawable.decorator_zoom_n);
    }

    public void setTouchEnable(boolean touchEnable) {
        mTouchEnable = touchEnable;
    }

    /**
     * Replaces the watermark and resets its pose to rotation 30 and scale 1, keeping the current
     * center; the bitmap must not be null because its size is read at once.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.mWatermark = bitmap;
        mMarkRotate = 30f;
        mMarkScale = 1f;
        // Example: a 300x400 watermark gives mUnit 250 and mPreRotate of about 36.87 degrees, so
        // at rotation 0 the handle sits 150 right of the center and 200 above it.
        mUnit = (float) (Math.sqrt(mWatermark.getWidth() * mWatermark.getWidth()
                + mWatermark.getHeight() * mWatermark.getHeight()) / 2);
        // Angle between the vertical axis and the diagonal to the top-right corner
        mPreRotate = (float) (180 / Math.PI * Math.atan((float) mWatermark.getWidth() / mWatermark.getHeight()));

        invalidate();
    }

    public void setImageBitmap(String filePath) {
        // The path must decode to a bitmap, since setImageBitmap reads its width right away.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        setImageBitmap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        // Each measure pass re-centers the watermark in the middle of the square, which discards
        // any earlier drag.
        mMarkCenterX = MeasureSpec.getSize(widthMeasureSpec) / 2;
        mMarkCenterY = mMarkCenterX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the background, until a watermark is set.
        if (mWatermark != null) {
        	drawSourceBitmap(canvas, getWidth());
            drawWatermark(canvas);
            drawHolder(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending dismiss message so the Handler does not invalidate the view after
        // detach.
        clearDismissHolderMessage();
    }
    
    /**
     * Scales the background so its width fills the given width and keeps its aspect ratio; for
     * example, a 2000-wide image in a 1000-pixel view is drawn at 0.5.
     */
    private void drawSourceBitmap(Canvas canvas, int width) {
    	if (mSourceBitmap != null) {
    		float scale = 1.0f * width / mSourceBitmap.getWidth();
    		canvas.save();
    		canvas.scale(scale, scale);
    		canvas.drawBitmap(mSourceBitmap, 0, 0, mPaint);
    		canvas.restore();
    	}
    }

    private void drawWatermark(Canvas canvas) {
    	mPaint.setColor(0xFF0033FF);
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.save();
        // Scale and rotate both pivot on the watermark center, so the bitmap's center stays at
        // (mMarkCenterX, mMarkCenterY).
        canvas.scale(mMarkScale, mMarkScale, mMarkCenterX, mMarkCenterY);
        canvas.rotate(mMarkRotate, mMarkCenterX, mMarkCenterY);
        canvas.drawBitmap(mWatermark, mMarkCenterX - mWatermark.getWidth() / 2,
                mMarkCenterY - mWatermark.getHeight() / 2, mPaint);
        canvas.restore();
    }

    private void drawHolder(Canvas canvas) {
        if (mDrawHolder) {
            float centerX = mMarkCenterX;
            float centerY = mMarkCenterY;
            // The handle lies mUnit*mMarkScale from the center, at the diagonal angle plus the
            // current rotation, measured clockwise from straight up.
            float x = (float) (centerX + Math.sin((mMarkRotate + mPreRotate) * Math.PI / 180) * mUnit * mMarkScale);
            float y = (float) (centerY - Math.cos((mMarkRotate + mPreRotate) * Math.PI / 180) * mUnit * mMarkScale);
            canvas.drawBitmap(mHolder, x - mHolder.getWidth() / 2, y - mHolder.getHeight() / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
        if (mWatermark == null) {
            handle = super.onTouchEvent(event);
        } else {
        	if (!mTouchEnable) {
        		handle = super.onTouchEvent(event);
        	} else {
        		float x = event.getX();
                float y = event.getY();
                int action = event.getActionMasked();

                if (action == MotionEvent.ACTION_DOWN) {
                    // Each new touch shows the handle and cancels any pending hide.
                    notifyShowHolder();

                    mScaleEnable = false;
                    mMoveEnable = false;
                    mInitX = x;
                    mInitY = y;

                    // The handle is tested first, so where it overlaps the watermark a touch
                    // scales rather than moves.
                    if (isScaleTouch(x, y)) {
                        mScaleEnable = true;
                        // Offset between the finger and the handle center; it is subtracted during
                        // moves so the handle does not jump to the finger.
                        mScaleMarginX = x - getHolderCenterX();
                        mScaleMarginY = y - getHolderCenterY();
                    } else if (isMoveTouch(x, y)) {
                        mMarkInitX = mMarkCenterX;
                        mMarkInitY = mMarkCenterY;
                        mMoveEnable = true;
                    } else {
                        // Returning false on ACTION_DOWN means the rest of this gesture is not
                        // delivered to this view.
                        handle = false;
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (mMoveEnable) {
                        // The offset is truncated to whole pixels before it is added to the
                        // starting center.
                        mMarkCenterX = mMarkInitX + (int) (x - mInitX);
                        mMarkCenterY = mMarkInitY + (int) (y - mInitY);
                    } else if (mScaleEnable) {
                        float _x = x - mScaleMarginX;
                        float _y = y - mScaleMarginY;
                        // Scale is the handle's distance from the center divided by half the
                        // diagonal; for example, with mUnit 250 a handle 500 away gives scale 2.
                        mMarkScale = (float) Math.sqrt((_x - mMarkCenterX) * (_x - mMarkCenterX) + (_y - mMarkCenterY)
                                * (_y - mMarkCenterY))
                                / mUnit;
                        if (mMarkScale < 0.5f) {
                            mMarkScale = 0.5f;
                        } else if (mMarkScale > 5.0f) {
                            mMarkScale = 5.0f;
                        }
                        // atan gives the angle from straight up within plus or minus 90 degrees.
                        // Below the center the angle is turned by 180 to reach the lower half.
                        // mPreRotate is subtracted so that the corner, not the top edge, follows
                        // the finger.
                        mMarkRotate = (float) (180 / Math.PI * Math.atan((_x - mMarkCenterX) / (mMarkCenterY - _y)))
                                - mPreRotate;
                        if (_y > mMarkCenterY) {
                            mMarkRotate += 180;
                        }
                    }
                    invalidate();
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mScaleEnable = false;
                    mMoveEnable = false;
                    notifyDismissHolder();
                }
        	}
        }

        return handle;
    }

    private boolean isMoveTouch(float x, float y) {
        // Rotates the touch point by minus the current rotation about the center, which puts it in
        // the unrotated watermark frame, then tests it against the scaled half-width and
        // half-height around the center.
        double distance = Math.sqrt(Math.pow(x - mMarkCenterX, 2) + Math.pow(y - mMarkCenterY, 2));
        double theta1 = (Math.atan((y - mMarkCenterY) / (x - mMarkCenterX)) * 180 / Math.PI);
        double theta = theta1 - mMarkRotate;
        float rotateX = (float) (distance * Math.cos(Math.PI * (theta) / 180.0)) + mMarkCenterX;
        float rotateY = (float) (distance * Math.sin(Math.PI * (theta) / 180.0)) + mMarkCenterY;

        if (rotateX > mMarkCenterX - mMarkScale * mWatermark.getWidth() / 2
                && rotateX < mMarkCenterX + mMarkScale * mWatermark.getWidth() / 2
                && rotateY > mMarkCenterY - mMarkScale * mWatermark.getHeight() / 2
                && rotateY < mMarkCenterY + mMarkScale * mWatermark.getHeight() / 2) {
            return true;
        }
        return false;
    }

    private float mScaleMarginX;
    private float mScaleMarginY;

    private float getHolderCenterX() {
        float centerX = mMarkCenterX;
        return (float) (centerX + Math.sin((mMarkRotate + mPreRotate) * Math.PI / 180) * mUnit * mMarkScale);
    }

    private float getHolderCenterY() {
        float centerY = mMarkCenterY;
        return (float) (centerY - Math.cos((mMarkRotate + mPreRotate) * Math.PI / 180) * mUnit * mMarkScale);
    }

    private boolean isScaleTouch(float x, float y) {
        float centerX = mMarkCenterX;
        float centerY = mMarkCenterY;
        // Same handle position as drawHolder and getHolderCenterX/Y; the hit box is the handle
        // bitmap's size, which does not change with mMarkScale.
        float _x = (float) (centerX + Math.sin((mMarkRotate + mPreRotate) * Math.PI / 180) * mUnit * mMarkScale);
        float _y = (float) (centerY - Math.cos((mMarkRotate + mPreRotate) * Math.PI / 180) * mUnit * mMarkScale);

        float left = _x - mHolder.getWidth() / 2;
        float top = _y - mHolder.getHeight() / 2;

        if (x > left && x < left + mHolder.getWidth() && y > top && y < top + mHolder.getHeight()) {
            return true;
        }
        return false;
    }

    private final int WHAT_HOLDER = 1;
    /**
     * Bound to the looper of the thread that constructs the view; it ignores msg.what, so any
     * message it receives hides the handle.
     */
    private Handler   mHandler    = new Handler() {
                                      public void handleMessage(android.os.Message msg) {
                                          mDrawHolder = false;
                                          invalidate();
                                      };
                                  };

    private void notifyShowHolder() {
        mDrawHolder = true;
        clearDismissHolderMessage();
    }

    private void notifyDismissHolder() {
        Message message = mHandler.obtainMessage(WHAT_HOLDER);
        // The handle stays visible 500 ms after the finger lifts, unless a new touch down removes
        // this message first.
        mHandler.sendMessageDelayed(message, 500);
    }

    private void clearDismissHolderMessage() {
        mHandler.removeMessages(WHAT_HOLDER);
    }
    
    private Bitmap mSourceBitmap;
    
    public void setSourceBitmap(Bitmap src) {
    	mSourceBitmap = src;
        invalidate();
    }
    
    /**
     * Draws the background scaled to width, then the watermark at its view-space center, scale and
     * rotation, into a new width x height ARGB_8888 bitmap; the handle is left out.
     */
    public Bitmap mergeWatermark(Bitmap bitmap, int width, int height) {
    	Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	drawSourceBitmap(canvas, width);
    	drawWatermark(canvas);
    	
    	return output;
    }
    
    
}
