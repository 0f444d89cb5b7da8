/*
 * Custom view that draws one horizontal 8px progress line: a coloured part for the current value
 * and a grey part for the rest of the width. Callers set colour and value, then call invalidate
 * themselves, as GradeView does.
 */
package me.pinv.pin.shaiba.modules.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.pinv.pin.support.log.Logger;

public class ExperienceBar extends View {

    private final String TAG = getClass().getSimpleName();

    /**
     * Maximum used until setValue is called.
     */
    private final float MAX_DEFAULT = 100.0f;

    private Context mContext;
    private Paint mPaint;

    private float mMaxValue = MAX_DEFAULT;
    private int mCurrentValue;
    private int mColor;

    public ExperienceBar(Context context) {
        super(context);
        init(context);
    }

    public ExperienceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExperienceBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8.0f);

    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Stores the values only; nothing is redrawn until the caller invalidates.
     */
    public void setValue(float maxValue, int currentValue) {
        mMaxValue = maxValue;
        mCurrentValue = currentValue;

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int width = getMeasuredWidth();
        Logger.d(TAG + " onDraw width:" + width);
        // Scales current/max to pixels; for example, width 300, current 40 and max 100 give 120.
        // The 1.0f keeps the division in floating point.
        int completeWidth = (int) (1.0f * width * mCurrentValue / mMaxValue);

        mPaint.setColor(mColor);
        // Both segments run along y=0, so the stroke is centred on the view's top edge.
        canvas.drawLine(0, 0, completeWidth, 0, mPaint);

        // The grey remainder covers the span from completeWidth to the full width.
        mPaint.setColor(0xffd5d5d5);
        canvas.drawLine(completeWidth, 0, width, 0, mPaint);
    }
}
