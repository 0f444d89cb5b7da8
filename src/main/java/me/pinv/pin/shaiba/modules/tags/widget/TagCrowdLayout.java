/*
 * Lays out strings as clickable tag labels that flow left to right and wrap to a new row when the
 * next label would overflow the width. setDataStrings rebuilds one FontTextView child per string.
 * onMeasure and onLayout then repeat the same wrap walk, sizing each label from its text measured
 * with the app typeface, so their arithmetic must stay identical for the reported height to match
 * the placement. Clicks report the label's trimmed text to an OnItemClickListener.
 */
package me.pinv.pin.shaiba.modules.tags.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.widget.font.FontTextView;
import me.pinv.pin.widget.font.FontTypefaceHelper;

public class TagCrowdLayout extends ViewGroup implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    protected float mDpi;

    private int    mMaxColumn = 3;

    private List<String>  mStrings;
    private int           mViewsHorizontalMargin;
    private int           mViewsVerticalMargin;
    private int           mViewPadding;
    private int           mViewHeight;
    private Context       mContext;

    public TagCrowdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TagCrowdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagCrowdLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The context must be an Activity; the cast that follows throws ClassCastException for any
        // other context, such as an application context.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        mContext = context;
        // Float division: 480 dpi gives 3, 240 dpi gives 1.5.
        mDpi = dm.densityDpi / 160f;
        Logger.d(TAG + " init mDpi:" + mDpi);
        // Gap between labels in pixels; onMeasure and onLayout also use it as the gap between
        // rows.
        mViewsHorizontalMargin = (int) (10 * mDpi);
        mViewsVerticalMargin = (int) (10 * mDpi);
        // mViewPadding is added twice to each label's text width for its footprint, and
        // mViewHeight is the fixed height of every label and row.
        mViewPadding = AppUtil.dp2px(context, 15);
        mViewHeight = AppUtil.dp2px(context, 30);
    }

    /**
     * Replaces all labels at once; strs must be non-null, because generateView iterates it
     * immediately.
     */
    public void setDataStrings(List<String> strs) {
        mStrings = strs;
        generateView();
    }

    public void setCheckedStrings() {

    }

    /**
     * Only stores the value, so it takes effect on the next measure and layout pass, for both
     * label and row gaps.
     */
    public void setViewsMargin(int viewsMargin) {
        this.mViewsHorizontalMargin = viewsMargin;
    }

    private void generateView() {
        removeAllViews();
        for (String str : mStrings) {
            TextView textView = buildTextViewStyle();

            textView.setText(str);
            textView.setOnClickListener(this);
            ViewGroup.LayoutParams lp = buildDefaultLp();
            addView(textView, lp);
        }
    }

    private TextView buildTextViewStyle() {
        TextView textView = new FontTextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.black));
        // The size is in sp, the TextView default unit; obtainTextViewWidth reads the resulting
        // pixel size back through getTextSize.
        textView.setTextSize(15);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(R.drawable.ic_tag_label);
        int padding = (int) (5 * mDpi);
        return textView;
    }

    private ViewGroup.LayoutParams buildDefaultLp() {
        // Every label gets the fixed height, while its placed width comes from obtainTextViewWidth
        // in onLayout.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mViewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own measured size, whose width then serves as the wrap
        // limit below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        logDebug("onMeasure " + getMeasuredWidth() + " " + getMeasuredHeight());

        int tempLeftMargin = 0;
        int tempTopMargin = 0;

        int parentTotalWidth = getMeasuredWidth();
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            int childWidth = (int) obtainTextViewWidth(child);
            int childHeight = mViewHeight;

            // Example with width 600, gap 30 and padding 45: texts of 100, 200 and 100 end at 190
            // and 510, and the third tag wraps because 100 + 540 + 30 + 90 > 600.
            if (childWidth + tempLeftMargin + mViewsHorizontalMargin + mViewPadding * 2 > parentTotalWidth) {
                // A wrap moves down one label height plus the gap, and the new row restarts with
                // this label's full footprint.
                tempTopMargin += childHeight + mViewsHorizontalMargin;
                tempLeftMargin = mViewsHorizontalMargin + childWidth + mViewPadding * 2;
            }else{
                tempLeftMargin += mViewsHorizontalMargin + childWidth + mViewPadding * 2;
            }
        }

        // The height is the top of the last row plus one label height, so with no children it is a
        // single label height.
        setMeasuredDimension(parentWidth, tempTopMargin + mViewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        logDebug("onLayout " + getChildCount() + " " + getMeasuredWidth());

        int tempLeftMargin = 0;
        int tempTopMargin = 0;

        // The wrap limit here is the laid-out width, while onMeasure used the measured width; both
        // normally agree.
        int parentTotalWidth = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);

            int childWidth = (int) obtainTextViewWidth(child);
            int childHeight = mViewHeight;
            // 计算child view 应该放置在layout中的位置
            if (childWidth + tempLeftMargin + mViewsHorizontalMargin + mViewPadding * 2 > parentTotalWidth) {
                tempTopMargin += childHeight + mViewsHorizontalMargin;
                // A wrapped label always starts at x 0 on its new row.
                child.layout(0, tempTopMargin, childWidth + mViewPadding * 2, tempTopMargin + childHeight);
                tempLeftMargin = mViewsHorizontalMargin + childWidth + mViewPadding * 2;
            } else {
                child.layout(tempLeftMargin, tempTopMargin, tempLeftMargin + childWidth + mViewPadding * 2, tempTopMargin + childHeight);
                tempLeftMargin += mViewsHorizontalMargin + childWidth + mViewPadding * 2;
            }
        }
    }

    /**
     * Adds 5dp of slack to the text width, measured with the shared app typeface at the label's
     * pixel text size, so the result does not depend on the child having been measured.
     */
    private float obtainTextViewWidth(TextView textView) {
        Paint textViewWidthPaint = new Paint();
        textViewWidthPaint.setTextSize(textView.getTextSize());

        Typeface typeface = FontTypefaceHelper.getInstance(getContext()).getTypeface();
        textViewWidthPaint.setTypeface(typeface);
        return textViewWidthPaint.measureText(textView.getText().toString()) + AppUtil.dp2px(mContext, 5);
    }

    private void logDebug(String message) {
        Logger.d(TAG + " " + message);
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public void onClick(View view) {
        // The cast holds because generateView sets this listener only on the TextViews it builds.
        TextView textView = (TextView) view;
        CharSequence str = textView.getText();
        String tag = str.toString().trim();

        Logger.d(TAG + " onClick tag:" + tag);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(textView, tag);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, String tag);
    }

}
