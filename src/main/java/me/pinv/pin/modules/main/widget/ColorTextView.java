/*
 * A TextView that paints a solid vertical bar down its left edge in the same color as its text.
 * redColor and blueColor switch that shared color and request a redraw, and onDraw paints the bar
 * over the normal text drawing.
 */
package me.pinv.pin.modules.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ColorTextView extends TextView {

    private static final int COLOR_RED = 0xFFFF5B76;

    private static final int COLOR_BLUE = 0xFF60BEEA;

    private static final int THICKNESS_DP = 5;

    /**
     * Shared by the text color and the bar color; starts red.
     */
    private int mCurrentColor = COLOR_RED;

    private int mThickness;

    private Paint mPaint;

    public ColorTextView(Context context) {
        super(context);
        init();
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //turn to red color
    public void redColor() {
        mCurrentColor = COLOR_RED;
        setTextColor(mCurrentColor);
        // The text color change redraws the text itself, but the bar color is only read in onDraw,
        // so the view is invalidated explicitly.
        invalidate();
    }

    //turn to blue color
    public void blueColor() {
        mCurrentColor = COLOR_BLUE;
        setTextColor(mCurrentColor);
        invalidate();
    }

    private void init() {
        setIncludeFontPadding(false);
        setTextColor(mCurrentColor);

        float density = getContext().getResources().getDisplayMetrics().density;
        // Converts 5dp to pixels with rounding: at density 2 this is 5*2+0.5 = 10.5, truncated to
        // 10 px.
        mThickness = (int) (density * THICKNESS_DP + 0.5f);

        mPaint = new Paint();
    } //end init

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mCurrentColor);
        // Drawn after super.onDraw, so the bar lies on top of any text at x 0 to mThickness over
        // the full view height.
        canvas.drawRect(0,0,mThickness,getHeight(),mPaint);
    }

}
