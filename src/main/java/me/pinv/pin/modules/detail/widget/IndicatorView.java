package me.pinv.pin.modules.detail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centered in the view; the current page's dot is opaque white and the others
 * are half transparent. setCurrentDot may come before setDotCount: a current index outside the
 * dots simply highlights none.
 */
public class IndicatorView extends View {

    private static final int COLOR_DOT = 0x80FFFFFF;
    private static final int COLOR_CURRENT_DOT = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotDiameter;
    private final float mDotSpacing;

    private int mDotCount;
    private int mCurrentDot;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotDiameter = 6 * density;
        mDotSpacing = 8 * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setDotCount(int count) {
        if (count < 0) {
            count = 0;
        }
        if (mDotCount != count) {
            mDotCount = count;
            requestLayout();
            invalidate();
        }
    }

    public void setCurrentDot(int index) {
        if (mCurrentDot != index) {
            mCurrentDot = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(getDotsWidth());
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(mDotDiameter);
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private float getDotsWidth() {
        return mDotCount <= 0 ? 0 : mDotCount * mDotDiameter + (mDotCount - 1) * mDotSpacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDotCount <= 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = mDotDiameter / 2f;
        float x = getPaddingLeft() + (contentWidth - getDotsWidth()) / 2f + radius;
        float y = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < mDotCount; i++) {
            mPaint.setColor(i == mCurrentDot ? COLOR_CURRENT_DOT : COLOR_DOT);
            canvas.drawCircle(x, y, radius, mPaint);
            x += mDotDiameter + mDotSpacing;
        }
    }
}
