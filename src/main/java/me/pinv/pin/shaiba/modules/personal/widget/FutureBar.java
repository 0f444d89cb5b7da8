/*
 * Custom view that draws a fixed pattern of eight grey dashes on one 8px horizontal line, sized
 * from the measured width. It holds no values and draws the same pattern on every pass.
 */
package me.pinv.pin.shaiba.modules.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.pinv.pin.support.log.Logger;

public class FutureBar extends View {

    private final String TAG = getClass().getSimpleName();

    private Paint mPaint;

    public FutureBar(Context context) {
        super(context);
        init(context);
    }

    public FutureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FutureBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8.0f);
        mPaint.setColor(0xffd5d5d5);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int width = getMeasuredWidth();
        Logger.d(TAG + " onDraw width:" + width);
        // One unit is a fifteenth of the width; dashes and gaps are each one unit long.
        int fixed = (int) (1.0f * width / 15);

        int startX = fixed;
        // With width 300 the unit is 20, so the dashes run 20–40, 60–80, 100–120 and so on,
        // starting one gap in.
        for (int i = 0; i < 8; ++i) {
            canvas.drawLine(startX, 0, startX + fixed, 0, mPaint);
            startX += fixed * 2;
        }

    }
}
