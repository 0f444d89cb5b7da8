/*
 * A layout built on SquareRelativeLayout that fills its whole area with a rounded rectangle in
 * circleColor, using a 2dp corner radius, before its own content is drawn. On the first measure
 * pass it takes the left padding as circleLineWidth, clears all padding, and builds a fill paint
 * and a small corner path from the measured width.
 */
package me.pinv.pin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import me.pinv.pin.app.C;
import me.pinv.pin.utils.AppUtil;

public class CornerColorRelativeLayout extends SquareRelativeLayout {
    private final String TAG = getClass().getSimpleName();

    private Paint paint;//画笔
    private boolean init = false;
    private int background = Color.WHITE;//底部
    private int circleLineWidth = 6;
    private int circleColor = Color.WHITE;

    public CornerColorRelativeLayout(Context context) {
        super(context);
    }

    public CornerColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An unknown color string makes Color.parseColor throw IllegalArgumentException. No invalidate
     * is called, so the new color shows on the next draw.
     */
    public void setColor(String color) {
        circleColor = Color.parseColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs once, after super.onMeasure, so getMeasuredWidth is already set.
        if (!init) {
            initPaint();
            init = true;
        }
    }

    private void initPaint() {
        circleLineWidth = getPaddingLeft();

        // Clearing the padding requests a new layout, so children are then placed without it.
        setPadding(0, 0, 0, 0);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(background);
        paint.setAntiAlias(true);

        int measuredWidth = getMeasuredWidth();

        //top circle stuff
        int circleTopX = measuredWidth / 20;
        // A width of 400 gives a 20 by 20 square at the top-left with radius 10. arcTo adds a
        // near-full circle inside that square.
        int circleTopY = measuredWidth / 20;

        float radius = circleTopX / 2.0F;

        path = new Path();
        path.moveTo(0, radius);
        path.lineTo(0, 0);
        path.lineTo(circleTopX, 0);
        path.lineTo(circleTopX, circleTopY);
        path.lineTo(0, circleTopY);
        path.lineTo(0, radius);

        RectF rectF = new RectF();
        rectF.set(0, 0, circleTopX, circleTopY);
        path.arcTo(rectF, 180, -359, true);
        path.close();
    }

    private Path path;

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        RectF rectF = new RectF(rect);

        //定义画笔
        Paint mPaint = new Paint();
        float roundPx = AppUtil.dp2px(C.get(), 2.0F);
        mPaint.setAntiAlias(true);
        mPaint.setColor(circleColor);
        canvas.drawRoundRect(rectF, roundPx, roundPx, mPaint);

        super.onDraw(canvas);
    }
}
