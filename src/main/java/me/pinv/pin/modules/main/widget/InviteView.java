/*
 * A fixed-size ViewGroup that draws a red ring with a clickable image centered inside it and ten
 * dots spaced evenly around the outside. onMeasure forces its own size and the image's size, and
 * onLayout centers the image. onDraw draws the ring and then the dots with one shared Paint. Each
 * helper sets the style and color it needs before drawing, and only the first mRedCount dots are
 * filled red, with the rest drawn as grey outlines.
 */
package me.pinv.pin.modules.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilatia.wuyue.R;

public class InviteView extends ViewGroup {

    private static final int TOTAL_DOT_COUNT = 10;

    //size
    private static final int SIZE_DP = 160;

    private static final int PADDING_DP = 25;

    private static final int DOT_SIZE_DP = 10;

    //color
    private static final int COLOR_RED = 0xFFFF5B76;

    private static final int COLOR_GREY = 0xFFC3C3C3;

    /**
     * Outer diameter in pixels, 160dp; the view itself is measured 10 px larger than this.
     */
    private int mSize;

    /**
     * Ring radius; at density 2, mSize is 320 and the padding is 70, giving (320-140)/2 = 90.
     */
    private int mRedRadius;

    private int mDotSize;

    private int mStrokeWidth;

    private int mPadding;

    /**
     * Number of dots filled red, counted clockwise from the top; fixed at 3 by init.
     */
    private int mRedCount;

    private Paint mPaint;

    private ImageView mInviteImageView;

    public InviteView(Context context) {
        super(context);

        init();
    }

    public InviteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centers the image: at density 2 the view is 330 px and the image 180 px, so left and top
        // are both 75.
        int left = (getMeasuredWidth() - mInviteImageView.getMeasuredWidth()) / 2;
        int top = (getMeasuredHeight() - mInviteImageView.getMeasuredHeight()) / 2;

        mInviteImageView.layout(left, top, left + mInviteImageView.getMeasuredWidth(), top + mInviteImageView.getMeasuredHeight());
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mRedCount = 3;

        float density = getResources().getDisplayMetrics().density;
        mSize = (int) (SIZE_DP * density + 0.5f);
        mPadding = (int) (35 * density + 0.5f);
        mRedRadius = (mSize - mPadding * 2) / 2;
        mDotSize = (int) (DOT_SIZE_DP * density + 0.5f);
        mStrokeWidth = (int) (1.5f * density + 0.5f);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(COLOR_RED);

        mInviteImageView = new ImageView(getContext());
        mInviteImageView.setScaleType(ImageView.ScaleType.CENTER);
        mInviteImageView.setImageResource(R.drawable.s_invite);
        mInviteImageView.setClickable(true);
        addView(mInviteImageView);

        // Needed because a ViewGroup skips onDraw by default, which would hide the ring and dots.
        setWillNotDraw(false);
    }

    public ImageView getInviteImageView() {
        return mInviteImageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and forces an exact size; OR-ing the size with EXACTLY builds
        // the same spec as makeMeasureSpec because pixel sizes fit in the low bits.
        super.onMeasure((mSize + 10) | MeasureSpec.EXACTLY,
                (mSize + 10) | MeasureSpec.EXACTLY);
        // The image is measured to the ring's diameter, 180 px at density 2, so its centered
        // content sits inside the ring.
        mInviteImageView.measure((mRedRadius * 2) | MeasureSpec.EXACTLY,
                (mRedRadius * 2) | MeasureSpec.EXACTLY);
    }

    private void drawCircle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(COLOR_RED);
        mPaint.setStrokeWidth(mStrokeWidth);

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRedRadius, mPaint);
    }

    private void drawDots(Canvas canvas) {
        //360 / 10 * PI / 180
        double deltaRadian = Math.PI / 5;
        double startRadian = 0;

        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // Puts dot centers half a dot inside the mSize circle: at density 2, (320-20)/2 = 150.
        int radius = (mSize - mDotSize) / 2;
        int _x, _y;
        for (int i=0; i<TOTAL_DOT_COUNT; i++) {
            // Using sin for x and cos for y, with y subtracted below, places dot 0 at the top and
            // advances clockwise by 36 degrees. Dot 1 lands about 88 px right of and 121 px above
            // the center.
            _x = (int) (radius * Math.sin(startRadian + i * deltaRadian));
            _y = (int) (radius * Math.cos(startRadian + i * deltaRadian));

            if (i < mRedCount) {
                mPaint.setColor(COLOR_RED);
                mPaint.setStyle(Paint.Style.FILL);
            } else {
                // The stroke width is set again here because outlined dots need it, while filled
                // red dots ignore it.
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setColor(COLOR_GREY);
                mPaint.setStyle(Paint.Style.STROKE);
            }

            canvas.drawCircle(x + _x, y - _y, mDotSize / 2, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCircle(canvas);
        drawDots(canvas);
    }

}
