/*
 * Shows a bitmap scaled to the view width, and in circle or rect mode shows a blurred copy with a
 * sharp area (a disc or a full-width band) that follows the finger. setSourceImage or
 * setImageBitmap stores the source. setDrawMode builds the RenderScript blur and the mask shape.
 * onTouchEvent maps the finger into bitmap pixels, and rebuildProcessTouchingBitmap draws the mask
 * and then the source with SRC_IN into mTouchedBitmap. onDraw paints the blur and that overlay. An
 * image must be set before a non-NONE mode, because the blur and mask read mBitmap, and
 * onDetachedFromWindow releases every bitmap and the RenderScript objects.
 */
package me.pinv.pin.shaiba.modules.watermarker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.pinv.pin.support.log.Logger;

public class MovingAxleView extends View {

    private final String TAG = getClass().getSimpleName();

    /**
     * Internal draw modes; setMode maps its own separate numbering onto these.
     */
    public static int MODE_NONE = 0;
    public static int MODE_CIRCLE = 1;
    public static int MODE_RECT = 2;

    private Context mContext;
    private Paint mPaint;

    private boolean mTouching;
    /**
     * When true, setImageBitmap recycles the previous source before replacing it;
     * onDetachedFromWindow recycles mBitmap regardless of this flag.
     */
    private boolean mAllowBitmapRecyle;

    private Bitmap mBitmap;
    private Bitmap mRoundBitmap;
    private Bitmap mRectBitmap;

    /**
     * Blurred copy of the whole source at full resolution, rebuilt by lazyLoadBlur.
     */
    private Bitmap mBlurBitmap;
    /**
     * Overlay the size of the source that holds sharp source pixels only where the mask sits;
     * mCanvas draws into it.
     */
    private Bitmap mTouchedBitmap;

    private RenderScript mRS;
    private ScriptIntrinsicBlur mScriptIntrinsicBlur;

    private Canvas mCanvas;

    private static final float BLUR_RADIUS = 8f;

    /**
     * Top-left corner of the mask in source-bitmap pixels, updated from touch events.
     */
    private int mInitX;
    private int mInitY;

    private boolean mTouchEnable = false;
    private int mDrawMode = MODE_NONE;

    private float mScale;

    public MovingAxleView(Context context) {
        super(context);
        init(context);
    }

    public MovingAxleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MovingAxleView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
    }

    public void setDrawMode(int mode){
        this.mDrawMode = mode;
        // Both the blur and the mask read mBitmap, so a source image must already be set before
        // choosing circle or rect.
        if(mDrawMode != MODE_NONE) {
            lazyLoadBlur();
            if(mDrawMode == MODE_CIRCLE){
                rebuildRoundBitmap();
            } else {
                rebuildRectBitmap();
            }
        }

        invalidate();
    }

    public void setMode(int mode){
        // The external numbering differs from the constants: 0 means circle, 1 means rect and 2
        // means none; any other value is ignored.
        switch (mode){
            case 0:
                setDrawMode(MODE_CIRCLE);
                break;
            case 1:
                setDrawMode(MODE_RECT);
                break;
            case 2:
                setDrawMode(MODE_NONE);
                break;
        }
    }

    public void setTouchEnable(boolean touchEnable) {
        this.mTouchEnable = touchEnable;
    }

    public void setSourceImage(Bitmap bitmap, boolean allowBitmapRecycle){
        mAllowBitmapRecyle = allowBitmapRecycle;
        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap){
        // Frees the blur and overlay of the old image; setImageBitmap does not rebuild them, and
        // only setDrawMode does.
        recycleUnusedBitmap();

        mBitmap = bitmap;
        // Ratio of bitmap width to measured view width: a 1080-pixel bitmap in a 540-pixel view
        // gives 2.0.
        mScale = bitmap.getWidth() * 1.0f / getMeasuredWidth();
        invalidate();
    }

    /**
     * lazy load all bitmap for blur
     */
    private void lazyLoadBlur(){
        // The RenderScript context and blur script are created once and reused until
        // onDetachedFromWindow destroys them.
        if (mRS == null) {
            mRS = RenderScript.create(mContext);
            mScriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRS, Element.U8_4(mRS));
        }

        // Blur the whole source bitmap.
        Allocation mTmpIn = Allocation.createFromBitmap(mRS, mBitmap);
        if(null != mBlurBitmap && !mBlurBitmap.isRecycled()){
            mBlurBitmap.recycle();
        }
        mBlurBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation mTmpOut = Allocation.createFromBitmap(mRS, mBlurBitmap);
        mScriptIntrinsicBlur.setRadius(BLUR_RADIUS);
        mScriptIntrinsicBlur.setInput(mTmpIn);
        mScriptIntrinsicBlur.forEach(mTmpOut);
        mTmpOut.copyTo(mBlurBitmap);
        mTmpIn.destroy();
        mTmpOut.destroy();

        // init draw bitmap and canvas
        if(null != mTouchedBitmap && !mTouchedBitmap.isRecycled()){
            mTouchedBitmap.recycle();
        }
        // The overlay matches the source size, so mask coordinates and the final draw share one
        // pixel space.
        mTouchedBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mTouchedBitmap);

        // load round and rect touched bitmap
        if(mDrawMode == MODE_CIRCLE){
            rebuildRoundBitmap();
        } else {
            rebuildRectBitmap();
        }
    }

    private void recycleUnusedBitmap(){
        // The source is recycled only when the caller allowed it; the blur and overlay are always
        // owned by this view.
        if(mAllowBitmapRecyle && null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if(null != mBlurBitmap && !mBlurBitmap.isRecycled()){
            mBlurBitmap.recycle();
            mBlurBitmap = null;
        }

        if(null != mTouchedBitmap && !mTouchedBitmap.isRecycled()){
            mTouchedBitmap.recycle();
            mTouchedBitmap = null;
        }
    }

    /**
     * rebuild round bitmap move with touch event
     */
    private void rebuildRoundBitmap(){
        if(null != mRoundBitmap) {
            mRoundBitmap.recycle();
        }

        // The diameter is 40% of the bitmap width: a 1000-pixel-wide image gives radius 200 and a
        // 400×400 mask.
        int radius = (int)(mBitmap.getWidth() * 0.2);
        mRoundBitmap = Bitmap.createBitmap(radius * 2, radius * 2,
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(mRoundBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xffffcc44);
        // The oval stops 2 pixels short of the right and bottom edges; under SRC_IN only its
        // opaque coverage matters, not its colour.
        c.drawOval(new RectF(0, 0, mRoundBitmap.getWidth() - 2, mRoundBitmap.getHeight() - 2), p);
    }

    /**
     * rebuild rect bitmap move with touch event
     */
    private void rebuildRectBitmap(){
        if(null != mRectBitmap) {
            mRectBitmap.recycle();
        }

        // A full-width band 20% of the width tall: a 1000-pixel-wide image gives a 1000×200 strip.
        mRectBitmap = Bitmap.createBitmap(mBitmap.getWidth(), (int)(mBitmap.getWidth() * 0.2f),
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(mRectBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xffffcc44);
        c.drawRect(0f, 0f, mRectBitmap.getWidth(), mRectBitmap.getHeight(), p);
    }

    /**
     * process touching event
     */
    private void rebuildProcessTouchingBitmap(){
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // Cleared on every move so the previous mask position leaves no trace.
        mTouchedBitmap.eraseColor(Color.TRANSPARENT);

        if(mDrawMode == MODE_CIRCLE){
            mCanvas.drawBitmap(mRoundBitmap, mInitX, mInitY, mPaint);
        } else {
            // The band always starts at x 0; only its vertical position follows the finger.
            mCanvas.drawBitmap(mRectBitmap, 0f, mInitY, mPaint);
        }

        // SRC_IN keeps source pixels only where the mask is opaque, which leaves a sharp cut-out
        // on a transparent background.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // mBitmap is recycled here even when setSourceImage was told not to recycle it.
        super.onDetachedFromWindow();

        Logger.d(TAG + " onDetachedFromWindow--------");
        if(null != mBitmap && !mBitmap.isRecycled()){
            Logger.d(TAG + " onDetachedFromWindow recycled");
            mBitmap.recycle();
            mBitmap = null;
        }

        if(null != mRectBitmap && !mRectBitmap.isRecycled()){
            Logger.d(TAG + " onDetachedFromWindow recycled");
            mRectBitmap.recycle();
            mRectBitmap = null;
        }

        if(null != mTouchedBitmap && !mTouchedBitmap.isRecycled()){
            Logger.d(TAG + " onDetachedFromWindow recycled");
            mTouchedBitmap.recycle();
            mTouchedBitmap = null;
        }

        if(null != mBlurBitmap && !mBlurBitmap.isRecycled()){
            mBlurBitmap.recycle();
            mBlurBitmap = null;
        }

        if(null != mRoundBitmap && !mRoundBitmap.isRecycled()){
            mRoundBitmap.recycle();
            mRoundBitmap = null;
        }

        if(null != mScriptIntrinsicBlur){
            mScriptIntrinsicBlur.destroy();
            mScriptIntrinsicBlur = null;
        }

        if(null != mRS){
            mRS.destroy();
            mRS = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, the event goes to View's default handling.
        if(!mTouchEnable) {
            return super.onTouchEvent(event);
        }

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Without a blur bitmap no mask has been built, so the event is consumed but
                // nothing is drawn.
                if(mDrawMode == MODE_NONE || null == mBlurBitmap) {
                    break;
                }
                // Converts view coordinates to bitmap pixels: a 1080-pixel bitmap on a 540-pixel
                // view gives 0.5, so a touch at x 100 maps to bitmap x 200, and then half the mask
                // size is subtracted to centre the mask on the finger.
                float blurBitmapScale = getWidth() * 1.0f / mBlurBitmap.getWidth();
                if(mDrawMode == MODE_CIRCLE) {
                    mInitX = (int) (event.getX() / blurBitmapScale) - mRoundBitmap.getWidth() / 2;
                    mInitY = (int) (event.getY() / blurBitmapScale) - mRoundBitmap.getHeight() / 2;
                } else {
                    mInitX = (int) (event.getX() / blurBitmapScale) - mRectBitmap.getWidth() / 2;
                    mInitY = (int) (event.getY() / blurBitmapScale - mRectBitmap.getHeight() / 2);
                }

                rebuildProcessTouchingBitmap();
                mTouching = true;
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouching = false;
                invalidate();
                break;

            default:
                break;
        }

        // Returning true keeps the later MOVE and UP events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.d(TAG + " onDraw " + mDrawMode + " " + mBitmap + " " + mScale);
        if(null != mBitmap) {
            // The canvas is scaled so the bitmap fills the view width, and all drawing after this
            // uses bitmap coordinates.
            float scale = getWidth() * 1.0f / mBitmap.getWidth();
            if(mDrawMode == MODE_NONE){
                // draw original bitmap when not part touched
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setFilterBitmap(true);
                canvas.save();
                canvas.scale(scale, scale);
                canvas.drawBitmap(mBitmap, 0.f, 0.f, mPaint);
                canvas.restore();
            } else {
                // draw the blurred bitmap
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setFilterBitmap(true);
                canvas.save();
                canvas.scale(scale, scale);
                canvas.drawBitmap(mBlurBitmap, 0.f, 0.f, mPaint);

                // shown touch affect
                if(mTouching){
                    // A translucent white wash covers the blur while the finger is down; the
                    // overlay is drawn afterwards, so the sharp area stays unwashed.
                    mPaint.setColor(0x50ffffff);
                    canvas.drawRect(0f, 0f, mBlurBitmap.getWidth(), mBlurBitmap.getHeight(), mPaint);
                }

                // draw touched part
                mPaint.reset();
                mPaint.setFilterBitmap(true);
                // The overlay is not erased on UP, so the last sharp area stays visible after the
                // finger lifts.
                canvas.drawBitmap(mTouchedBitmap, 0, 0, mPaint);
                canvas.restore();
            }
        }
    }
}
