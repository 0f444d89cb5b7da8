/*
 * Arranges strings as tag-shaped labels in rows of at most mMaxColumn, spreading each row's spare
 * width as gaps after its labels. setDataStrings rebuilds one plain TextView child per string with
 * transparent text, so only the background shape shows. onLayout walks the children one row at a
 * time: getCurrentColumn decides how many fit, getColumnWidth sums their widths, and the leftover
 * divided by the count becomes the gap after each label. onMeasure measures the children first,
 * because onLayout reads their measured sizes.
 */
package me.pinv.pin.shaiba.modules.tags.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.support.log.Logger;

public class TagsCrowdLayout extends ViewGroup {

    private final String TAG = getClass().getSimpleName();

    protected float mDpi;

    /**
     * Upper bound on labels per row, read by getCurrentColumn.
     */
    private int    mMaxColumn = 3;

    private List<String>  mStrings;
    private int           mViewsMargin;

    public TagsCrowdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TagsCrowdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagsCrowdLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Float division: 480 dpi gives 3, 240 dpi gives 1.5.
        mDpi = dm.densityDpi / 160f;
        Logger.d(TAG + " init mDpi:" + mDpi);
        // Used both as the gap between rows and as each label's allowance in the fit tests.
        mViewsMargin = (int) (10 * mDpi);
    }

    public void setDataStrings(List<String> strs) {
        mStrings = strs;
        generateView();
    }

    public void setViewsMargin(int viewsMargin) {
        this.mViewsMargin = viewsMargin;
    }

    private void generateView() {
        removeAllViews();
        for (String str : mStrings) {
            TextView textView = buildTextViewStyle();
            textView.setText(str);
            ViewGroup.LayoutParams lp = buildDefaultLp();
            addView(textView, lp);
        }
    }

    private TextView buildTextViewStyle() {
        TextView textView = new TextView(getContext());
        // The text is invisible, but it still sets each label's width through obtainTextViewWidth.
        textView.setTextColor(Color.TRANSPARENT);
        textView.setTextSize(10 * mDpi);
        textView.setBackgroundResource(R.drawable.ic_tag_label);
        int padding = (int) (5 * mDpi);
        return textView;
    }

    private ViewGroup.LayoutParams buildDefaultLp() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured here because onLayout reads each child's getMeasuredWidth and
        // getMeasuredHeight.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.d(TAG + " onLayout " + getChildCount() + " " + getMeasuredWidth());

        // Children are placed in this layout's own coordinates, whatever l and t are.
        int tempLeftMargin = 0;
        int tempTopMargin = 0;
        for (int i = 0; i < getChildCount();) {
            int colomnCount = getCurrentColumn(i);
            Logger.d(TAG + " onLayout i:" + i + " colomnCount:" + colomnCount);

            // 两边平分left right
            int maxLeft = (getMeasuredWidth() - getColumnWidth(i)) / colomnCount;
            // Each label is followed by an equal share of the spare width: a width of 300 with
            // labels of 80 and 100 leaves 120, giving a gap of 60 and x positions 0 and 140.
            for (int k = i; k < i + colomnCount; k++) {
                TextView child = (TextView) getChildAt(k);
                int childWidth = (int) obtainTextViewWidth(child);
                child.layout(tempLeftMargin, tempTopMargin, childWidth + tempLeftMargin, tempTopMargin + child.getMeasuredHeight());
                tempLeftMargin += child.getMeasuredWidth() + maxLeft;
            }
            tempLeftMargin = 0;
            // The row height is taken from the row's first label, plus mViewsMargin.
            tempTopMargin += getChildAt(i).getMeasuredHeight() + mViewsMargin;
            // getCurrentColumn returns at least 1, so i always advances and the loop ends.
            i += colomnCount;
        }
    }

    /**
     * Pure text width at the label's pixel text size with the default Paint typeface, with no
     * padding or background added.
     */
    private float obtainTextViewWidth(TextView textView) {
        Paint textViewWidthPaint = new Paint();
        textViewWidthPaint.setTextSize(textView.getTextSize());
        return textViewWidthPaint.measureText(textView.getText().toString());
    }

    /**
     * Counts how many of the next mMaxColumn children keep the running width (text plus
     * mViewsMargin each) below the layout width. Example: width 300, margin 10, texts 80, 100 and
     * 120 give running totals 90, 200 and 330, so the count is 2. A tag wider than the layout
     * still takes a row of its own.
     */
    private int getCurrentColumn(int index) {
        int tempWidth = 0;
        int currentColumn = 0;

        for (int i = index; i < getChildCount() && i < index + mMaxColumn; i++) {
            TextView child = (TextView) getChildAt(i);
            int childWidth = (int) obtainTextViewWidth(child);
            tempWidth += mViewsMargin + childWidth;
            if (tempWidth < getMeasuredWidth()) {
                currentColumn++;
            }
        }

        return Math.max(currentColumn, 1);
    }

    /**
     * Always counts the first label's measured width, then adds up to two following text widths
     * while the running total, including margins, stays below the layout width.
     */
    private int getColumnWidth(int index) {
        int tempWidth = getChildAt(index).getMeasuredWidth();
        int currentColumn = tempWidth;

        for (int i = index + 1; i < getChildCount() && i < (index + 3); i++) {
            TextView child = (TextView) getChildAt(i);
            int childWidth = (int) obtainTextViewWidth(child);
            tempWidth += mViewsMargin + childWidth;
            if (tempWidth < getMeasuredWidth()) {
                currentColumn += childWidth;
            }
        }

        return currentColumn;
    }

}
