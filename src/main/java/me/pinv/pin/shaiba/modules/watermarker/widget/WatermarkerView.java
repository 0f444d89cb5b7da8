/*
 * Draws one watermark bitmap, scaled by the screen width divided by 640, and lets the user drag it
 * when touch is enabled. The watermark's position is kept as a centre point. setImageBitmap with
 * offsets derives that centre, and onDraw turns it back into a top-left corner and scales about
 * that corner. onTouchEvent moves the centre by the finger's offset from where the drag began. The
 * view measures itself square from its width, and it recycles the bitmap it holds when detached,
 * so the caller hands that bitmap over.
 */
package me.pinv.pin.shaiba.modules.watermarker.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import me.pinv.pin.support.log.Logger;

/** 水印的自定义view，按屏幕宽度缩放，可以移动 **/
public class WatermarkerView extends View {
	private final String TAG = getClass().getSimpleName();
	private Paint mPaint;
	private Bitmap mWatermark;
	private float mMarkWidth, mMarkHeight;
	private float mMarkScale;
	private float mMarkCenterX, mMarkCenterY;
	/**
	 * Centre of the watermark at ACTION_DOWN; each move adds the finger offset to this value, not
	 * to the live centre.
	 */
	private float mMarkInitX, mMarkInitY;

	/**
	 * Touch point at ACTION_DOWN that move offsets are measured from.
	 */
	private float mInitX, mInitY;
	/**
	 * True only between a down that lands on the watermark and the next up or cancel.
	 */
	private boolean mMoveEnable = false;
	// 保护框的单位长度
	int HOLDER_UNIT_SIZE = 30;

	/** 是否能touch **/
	private boolean mTouchEnable = false;

	private final int WHAT_HOLDER = 1;

	/**
	 * Dragging stays off until this is called with true; while it is off, touches go to the
	 * default View handling.
	 */
	public void setTouchEnable(boolean enable) {
		this.mTouchEnable = enable;
	}

	public WatermarkerView(Context context) {
		super(context);
		init(context);
	}

	public WatermarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Converts the 30 dp unit to pixels, e.g. density 3 gives 90. Since it multiplies the
		// field in place, this must run once per instance, as both constructors do.
		HOLDER_UNIT_SIZE = (int) (getResources().getDisplayMetrics().density * HOLDER_UNIT_SIZE);
		mPaint = new Paint();
		mPaint.setColor(0x3f00ff33);
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
		if (!isInEditMode()) {
			// Outside the layout editor the context must be an Activity, or this cast throws.
			Activity act = (Activity) context;
			Display display = act.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// Screen width relative to a 640-pixel reference, e.g. a 1080-pixel-wide screen gives
			// 1.6875; the editor preview uses 1.
			mMarkScale = dm.widthPixels * 1.0f / 640;
		} else {
			mMarkScale = 1.0f;
		}

		Logger.d(TAG + " init mMarkScale:" + mMarkScale);
	}

	public void setImageBitmap(Bitmap watermark) {
		this.mWatermark = watermark;
		invalidate();
	}

	public void setImageBitmap(Bitmap watermark, double left, double top, int wishWidth, int wishHeight) {
		Logger.d(TAG + " setImageBitmap left:" + left + " top:" + top + " mMarkScale:" + mMarkScale + " " + getWidth());
		Logger.d(TAG + " setImageBitmap bitmap width:" + watermark.getWidth() + " heigth:" + watermark.getHeight());
		// Integer arithmetic truncates: a 1080-wide view with wishWidth 200 gives 216000 / 640 =
		// 337.
		mMarkWidth = getWidth() * wishWidth / 640;
		mMarkHeight = getHeight() * wishHeight / 640;
		// left and top are fractions of the view size for the top-left corner, and adding half the
		// scaled bitmap turns that into the centre. E.g. width 1080, left 0.1, a 200-pixel bitmap
		// and scale 1.6875 give 108 + 168.75 = 276.75. This needs the view laid out, since
		// getWidth is 0 before that.
		mMarkCenterX = (float) (getWidth() * left + watermark.getWidth() * mMarkScale / 2);
		mMarkCenterY = (float) (getHeight() * top + watermark.getHeight() * mMarkScale / 2);

		setImageBitmap(watermark);
	}

	/**
	 * Passing the width spec as the height spec makes the default measuring give the view a height
	 * equal to its width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 用宽度来限制高度
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mWatermark != null) {
			drawWatermark(canvas);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view owns the bitmap and recycles it on detach, so a caller must not draw that
		// bitmap elsewhere afterwards.
		if (mWatermark != null && !mWatermark.isRecycled()) {
			mWatermark.recycle();
		}
	}

	/**
	 * Scaling about (x, y) leaves that point fixed, so the bitmap drawn at (x, y) keeps its
	 * top-left there, spans mMarkScale times its size and is centred on mMarkCenterX/Y. save and
	 * restore keep the scale from affecting later drawing.
	 */
	private void drawWatermark(Canvas canvas) {
		mPaint.setColor(0xff0033ff);
		mPaint.setStrokeWidth(1f);
		mPaint.setStyle(Paint.Style.STROKE);

		Logger.d(TAG + " canvas width:" + canvas.getWidth() + " height:" + canvas.getHeight());
		canvas.save();
		float x = mMarkCenterX - mMarkScale * mWatermark.getWidth() / 2;
		float y =  mMarkCenterY - mMarkScale * mWatermark.getHeight() / 2;
		// 以左上角为基点缩放

		canvas.scale(mMarkScale, mMarkScale, x, y);
		Logger.d(TAG + " canvas scale width:" + canvas.getWidth() + " height:" + canvas.getHeight());
		Logger.d(TAG + " drawWatermark x:" + x + " y:" + y + " mMarkWidth:" + mMarkWidth + " mMarkHeight:" + mMarkHeight);
		canvas.drawBitmap(mWatermark, x, y, mPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (mWatermark == null) {
			result = super.onTouchEvent(event);
		} else {
			if (!mTouchEnable) {
				result = super.onTouchEvent(event);
			} else {
				float x = event.getX();
				float y = event.getY();

				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {//按下
					mMoveEnable = false;
					mInitX = x;
					mInitY = y;
					if (isMoveTouch(x, y)) {
						mMarkInitX = mMarkCenterX;
						mMarkInitY = mMarkCenterY;
						mMoveEnable = true;
					} else {
						// Returning false for a down outside the watermark means the view gets no
						// further events from that gesture.
						result = false;
					}
				} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {// 移动
					if (mMoveEnable) {
						// offset
						int offsetX = (int) (x - mInitX);
						int offsetY = (int) (y - mInitY);
						mMarkCenterX = mMarkInitX + offsetX;
						mMarkCenterY = mMarkInitY + offsetY;
					}
					invalidate();
				} else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL ||
						event.getActionMasked() == MotionEvent.ACTION_UP) {    // touch cancel或者up了
					mMoveEnable = false;
				}
			}
		}
		return result;
	}

	/**
	 * Rebuilds a point from the touch's distance and angle to the centre, then reports whether
	 * that point lies strictly inside the scaled bitmap's bounds around the centre.
	 */
	private boolean isMoveTouch(float touchX, float touchY) {
		// 得出准确的范围
		double hypotenuse = Math.sqrt(Math.pow(touchX - mMarkCenterX, 2) + Math.pow(touchY - mMarkCenterY, 2));
		double rotateAngle = Math.atan((touchY - mMarkCenterY) / (touchX - mMarkCenterX)) * 180 / Math.PI;
		float x = (float) (hypotenuse * Math.cos(Math.PI * rotateAngle / 180)) + mMarkCenterX;
		float y = (float) (hypotenuse * Math.sin(Math.PI * rotateAngle / 180)) + mMarkCenterY;

		if (x > (mMarkCenterX - mMarkScale * mWatermark.getWidth() / 2)
				&& x < mMarkCenterX + mMarkScale * mWatermark.getWidth() / 2
				&& y > (mMarkCenterY - mMarkScale * mWatermark.getHeight() / 2)
				&& y < mMarkCenterY + mMarkScale * mWatermark.getHeight() / 2) {
			return true;
		}
		return false;
	}

}
