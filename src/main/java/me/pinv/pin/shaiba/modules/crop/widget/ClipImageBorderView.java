package me.pinv.pin.shaiba.modules.crop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay for ClipZoomImageView: dims everything outside the clip square and draws a white border
 * round it. The square is as wide as the view less the horizontal padding on each side and is
 * centered vertically; both views must be given the same padding.
 */
public class ClipImageBorderView extends View {

    private static final int COLOR_MASK = 0xAA000000;
    private static final int COLOR_BORDER = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;
    private int mHorizontalPadding;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderWidth = getResources().getDisplayMetrics().density;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = width - 2 * mHorizontalPadding;
        if (side <= 0) {
            return;
        }
        int top = (height - side) / 2;
        int bottom = top + side;
        int left = mHorizontalPadding;
        int right = left + side;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_MASK);
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, bottom, width, height, mPaint);
        canvas.drawRect(0, top, left, bottom, mPaint);
        canvas.drawRect(right, top, width, bottom, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(COLOR_BORDER);
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}
