/*
 * Displays a square image in one of three modes: plain, or blurred with a sharp circle or
 * full-width band that follows the finger. setSourceImage must run first. It blurs the source with
 * a RenderScript intrinsic, builds the circle and band masks, and allocates the touch layer, which
 * processTouchedBitmap fills with the sharp source clipped to the current mask. onDraw paints the
 * rotated source or its blurred copy scaled to the view width, then lays the touch layer on top.
 * Touches move the mask and rebuild that layer, and detaching releases the bitmaps and the
 * RenderScript objects.
 */
package me.pinv.pin.shaiba.modules.watermarker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import me.pinv.pin.utils.AppUtil;

/**
 * 用于实现图片滤镜效果。主要功能：圆形，矩形
 * 
 */
public class FilterView extends View {
	private final String TAG = getClass().getSimpleName();
    /**
     * Created in init and released on detach; blur needs it alive.
     */
    private RenderScript		   mRS;
    private ScriptIntrinsicBlur    mScriptIntrinsicBlur;
    private Paint 				   mPaint;
    /**
     * Allocations for the blur input and output, replaced on each blur call.
     */
    private Allocation             mTmpIn;
    private Allocation             mTmpOut;
    /**
     * Blurred copy of the source at the same size; onDraw also uses its width to scale the image
     * to the view.
     */
    private Bitmap                 mBlurBitmap;
    private Bitmap                 mSourceBitmap;
    /**
     * True when the caller hands the source to this view, which then recycles it on replacement
     * and on detach.
     */
    private boolean				   mSourceBitmapRecyle;
    private Bitmap				   mTouchedBitmap;			// 生成的处理过的图片
    /**
     * Opaque circle mask drawn into the touch layer at (mInitX, mInitY).
     */
    private Bitmap                 mRoundBitmap;
    /**
     * Opaque band mask, always drawn at x 0, so only mInitY places it.
     */
    private Bitmap                 mRectBitmap;
    /**
     * Top-left corner of the mask within the touch layer, starting at (100, 100).
     */
    private int                    mInitX;
    private int                    mInitY;
    /**
     * Rotation applied around the center to the source in every mode and to the touch-layer
     * content.
     */
    private int                    mRotateDegree;
    private int                    mSrcRotateDegree;		// 源图片已经被旋转的角度
    /**
     * True from a touch down or move until the up or cancel; while true, a white veil is drawn
     * over the blurred image.
     */
    private boolean                mTouched;
    private float                  mScale;
    private Canvas                 mCanvas;
    private boolean                mTouchEnable = false;
    /**
     * Chooses the mask, while mWillBlur switches between plain and blurred drawing; both are set
     * only through setMode.
     */
    private boolean                mIsCircle    = true;
    private boolean                mWillBlur    = false;
    public interface Mode {
        public static final int MODE_CIRCLE   = 0; // 圆形
        public static final int MODE_RECT     = 1; // 矩形
        public static final int MODE_NONE     = 2; // 无动态效果
    }
    private static final float BLUR_RADIUS = 8f; // 高斯模糊半径

    public FilterView(Context context) {
        super(context);
        init();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Skipped in the layout editor; onDraw then returns early because no blur bitmap exists.
        if (!isInEditMode()) {
            mPaint = new Paint();
            mRS = RenderScript.create(getContext());
            // U8_4 matches the four 8-bit channels of the ARGB_8888 output bitmap.
            mScriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRS, Element.U8_4(mRS));
            mInitX = 100;
            mInitY = 100;
        }
    }

    /**
     * 设置原图片的旋转角度，影响触摸区域的效果。
     * @param degree
     */
    public void setRotate(int degree) {
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90.
        mRotateDegree = degree % 360;
        // Rebuilds the touch layer, so a source must already be set.
        processTouchedBitmap();
        invalidate();
    }

    public int getRotate() {
        return mRotateDegree;
    }

    /**
     * Destroys the earlier allocations and recycles the old blur bitmap before creating new ones,
     * so repeated calls do not pile them up; the result is copied back into mBlurBitmap.
     */
    private void blur(float radius) {
        Bitmap bitmap = mSourceBitmap;
        if (mTmpIn != null) {
            mTmpIn.destroy();
        }
        if (mTmpOut != null) {
            mTmpOut.destroy();
        }
        if (mBlurBitmap != null && !mBlurBitmap.isRecycled()) {
            mBlurBitmap.recycle();
        }
        mTmpIn = Allocation.createFromBitmap(mRS, bitmap);
        mBlurBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mTmpOut = Allocation.createFromBitmap(mRS, mBlurBitmap);
        mScriptIntrinsicBlur.setRadius(radius);
        mScriptIntrinsicBlur.setInput(mTmpIn);
        mScriptIntrinsicBlur.forEach(mTmpOut);
        mTmpOut.copyTo(mBlurBitmap);
    }
    
    public void setSourceImage(Bitmap bitmap, boolean recyle) {
    	// The order matters: old bitmaps are released before the new source is stored, and the
    	// blur and masks are built before processTouchedBitmap draws with them.
    	recycleUnusedBitmap();
    	mSourceBitmap = bitmap;
    	mSourceBitmapRecyle = recyle;
    	blur(BLUR_RADIUS);
    	mScale = 1.0f * mSourceBitmap.getWidth() / getMeasuredWidth();
    	rebuildRoundBitmap();
    	rebuildRectBitmap();
    	Logger.d(TAG + " setSourceImage " + bitmap.getWidth() + " " + bitmap.getHeight());
    	// The touch layer is a square sized from the screen width, not from the view.
    	int width = AppUtil.getScreenWidth(getContext());
    	mTouchedBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
    	mCanvas = new Canvas(mTouchedBitmap);
    	processTouchedBitmap();
    	invalidate();
    }
    
    public void setSourceImage(Bitmap bitmap, boolean recyle, int degree) {
    	Logger.d(TAG + " setSourceBitmap degree:" + degree);
    	mSrcRotateDegree = degree;
    	setSourceImage(bitmap, recyle);
    }
    
    private void recycleUnusedBitmap() {
    	// The previous source is recycled only if it was handed over; the touch layer is always
    	// recycled because setSourceImage rebuilds it.
    	if (mSourceBitmapRecyle && mSourceBitmap != null && !mSourceBitmap.isRecycled()) {
    		mSourceBitmap.recycle();
    		mSourceBitmap = null;
    	}
    	if (mTouchedBitmap != null && !mTouchedBitmap.isRecycled()) {
    		mTouchedBitmap.recycle();
    		mTouchedBitmap = null;
    	}
    }
    
    private void rebuildRoundBitmap() {
        if (mRoundBitmap != null) {
            mRoundBitmap.recycle();
        }
        // Circle diameter is 40% of the touched-layer width, e.g. 1000 gives a 400x400 bitmap.
        int radius = (int) (AppUtil.getScreenWidth(getContext()) * 0.2);
        mRoundBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mRoundBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFFFCC44);
        c.drawOval(new RectF(0, 0, mRoundBitmap.getWidth() - 2, mRoundBitmap.getHeight() - 2), p);
    }
    
    private void rebuildRectBitmap() {
        if (mRectBitmap != null) {
        	mRectBitmap.recycle();
        }
        // Band is the full touched-layer width and 20% of it high.
        mRectBitmap = Bitmap.createBitmap(AppUtil.getScreenWidth(getContext()), (int)(AppUtil.getScreenWidth(getContext()) * 0.2f), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mRectBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFFFCC44);
        c.drawRect(0, 0, mRectBitmap.getWidth(), mRectBitmap.getHeight(), p);
    }
    
    private void processTouchedBitmap() {
    	// The shared paint is reset because an earlier call left SRC_IN set on it.
    	mPaint.reset();
    	mPaint.setAntiAlias(true);
    	mPaint.setFilterBitmap(true);
    	// Clears the layer to transparent so only the newly placed mask has alpha.
    	mTouchedBitmap.eraseColor(0x00000000);
    	if (mIsCircle) {
    		mCanvas.drawBitmap(mRoundBitmap, mInitX, mInitY, mPaint);
    	} else {
    		mCanvas.drawBitmap(mRectBitmap, 0, mInitY, mPaint);
    	}
        // SRC_IN keeps source pixels only where the mask is opaque, which cuts the sharp image to
        // the circle or band.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvas.save();
        // Rotates around the layer center, matching the rotation onDraw applies to the blurred
        // image beneath.
        mCanvas.rotate(mRotateDegree, mCanvas.getWidth() / 2, mCanvas.getHeight() / 2);
        float scale;
        // 用源图片的宽与页面控件预览宽作比较
        if (getWidth() == 0) {
        	scale = 1.0f * AppUtil.getScreenWidth(getContext()) / mSourceBitmap.getWidth();
        } else {
        	scale = 1.0f * getWidth() / mSourceBitmap.getWidth();
        }
        Logger.d(TAG + " processTouchedBitmap scale:" + scale);
        mCanvas.scale(scale, scale);
        mCanvas.drawBitmap(mSourceBitmap, 0, 0, mPaint);
        mCanvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
                        
        // Disabled touches go to View's default handling.
        if (!mTouchEnable) {
            handle = super.onTouchEvent(event);
        } else {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                	float f = 1.0f * getWidth() / mBlurBitmap.getWidth();
                	
                    if (mIsCircle) {
                    	// Centers the mask on the finger; for example, a 400-pixel circle touched
                    	// at (600, 300) is placed at (400, 100).
                    	mInitX = (int) event.getX() - mRoundBitmap.getWidth() / 2;
                        mInitY = (int) event.getY() - mRoundBitmap.getHeight() / 2;
                    } else {
                    	// mInitX is set for the band too, but processTouchedBitmap does not use it
                    	// for the band.
                    	mInitX = (int) event.getX() - mRectBitmap.getWidth() / 2;
                        mInitY = (int) (event.getY() - mRectBitmap.getHeight() / 2);
                    }
                    processTouchedBitmap();
                    mTouched = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting removes the white veil but leaves the mask where it was.
                    mTouched = false;
                    invalidate();
                    break;
            }
        }

        return handle;
    }
    
    private int[] calcRotatePoint(int x, int y, float scale) {
    	int centerX = (int) (getWidth() / (2 * scale));
    	int centerY = (int) (getHeight() / (2 * scale));
    	double angle = Math.toDegrees(mRotateDegree); 
    	int _x = (int) ((x - centerX) * Math.cos(angle) - (y - centerY) * Math.sin(angle) + centerX);
    	int _y = (int) ((x - centerX) * Math.sin(angle) + (y - centerY) * Math.cos(angle) + centerY);
    	
    	return new int[]{_x, _y};
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(TAG + " onDetachedFromWindow--------");
		// A source that was not handed over is left to its owner.
		if (mSourceBitmapRecyle && mSourceBitmap != null && !mSourceBitmap.isRecycled()) {
			Logger.d(TAG + " onDetachedFromWindow recycled");
			mSourceBitmap.recycle();
			mSourceBitmap = null;
		}
		if (mRectBitmap != null && !mRectBitmap.isRecycled()) {
			Logger.d(TAG + " onDetachedFromWindow recycled");
			mRectBitmap.recycle();
			mRectBitmap = null;
		}
		if (mTouchedBitmap != null && !mTouchedBitmap.isRecycled()) {
			Logger.d(TAG + " onDetachedFromWindow recycled");
			mTouchedBitmap.recycle();
			mTouchedBitmap = null;
		}
        // The blur script and RenderScript context are released here, and nothing in this class
        // creates them again.
        mScriptIntrinsicBlur.destroy();
        mScriptIntrinsicBlur = null;
        mRS.destroy();
        mRS = null;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The width spec is used for both dimensions, so the view is square.
    	super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.d(TAG + " onDraw " + mWillBlur + " " + mBlurBitmap + " " + getWidth());
        // Plain mode also returns early until a source has been set, using mBlurBitmap as the sign
        // of that.
        if (!mWillBlur) {
        	// 不需要模糊的，直接绘制原图
        	if (mBlurBitmap == null) {
        		return;
        	}
        	mPaint.reset();
        	mPaint.setAntiAlias(true);
        	mPaint.setFilterBitmap(true);
        	// The blur bitmap has the source's size, so its width scales the source to the view
        	// width.
        	float scale = 1.0f * getWidth() / mBlurBitmap.getWidth();
        	canvas.save();
            canvas.rotate(mRotateDegree, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.scale(scale, scale);
            canvas.drawBitmap(mSourceBitmap, 0, 0, mPaint);
            canvas.restore();              
        } else {
        	if (mBlurBitmap != null) {
        		mPaint.reset();
        		mPaint.setAntiAlias(true);
        		mPaint.setFilterBitmap(true);
        		canvas.save();
        		canvas.rotate(mRotateDegree, canvas.getWidth() / 2, canvas.getHeight() / 2);
        		float scale = 1.0f * getWidth() / mBlurBitmap.getWidth();
        		canvas.scale(scale, scale);
        		canvas.drawBitmap(mBlurBitmap, 0, 0, mPaint);
        		// XXX 这里要注意触摸的颜色要在旋转状态之后描画
        		if (mTouched) {
        			// Alpha 0x50 out of 255, about 31 percent white.
        			mPaint.setColor(0x50FFFFFF);
        			canvas.drawRect(0, 0, mBlurBitmap.getWidth(), mBlurBitmap.getHeight(), mPaint);
        		}
        		canvas.restore();
        		// The touch layer is drawn after restore, unrotated and unscaled, because its
        		// content already carries the rotation and scale.
        		mPaint.reset();
        		mPaint.setFilterBitmap(true);
                canvas.drawBitmap(mTouchedBitmap, 0, 0, mPaint);
        	}
        }
        
    }
    
    /**
     * Only fields change here, so the touch layer keeps its old mask until the next touch or
     * setRotate rebuilds it. MODE_NONE leaves the mask choice as it was, and unknown values change
     * nothing but still trigger a redraw.
     */
    public void setMode(int mode) {
        switch (mode) {
            case Mode.MODE_CIRCLE:
                mIsCircle  = true;
                mWillBlur = true;
                break;
            case Mode.MODE_RECT:
                mIsCircle  = false;
                mWillBlur = true;
                break;
            case Mode.MODE_NONE:
                mWillBlur = false;
                break;
            default:
                break;
        }
        invalidate();
    }
    
    public void setTouchEnable(boolean touchEnable) {
        mTouchEnable = touchEnable;
    }
}
