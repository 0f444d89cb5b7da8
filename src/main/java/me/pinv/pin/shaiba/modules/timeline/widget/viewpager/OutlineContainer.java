package me.pinv.pin.shaiba.modules.timeline.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * Wraps one pager page (its child 0) and draws a thin outline around it, so pages stay apart
 * while they slide over each other.
 */
public class OutlineContainer extends FrameLayout {

    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OutlineContainer(Context context) {
        super(context);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(Util.dpToPx(getResources(), 2));
        mOutlinePaint.setColor(0xFFFFFFFF);
        int padding = Util.dpToPx(getResources(), 2);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float half = mOutlinePaint.getStrokeWidth() / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mOutlinePaint);
    }
}
