/*
 * Builds a vertical stack of horizontal LinearLayout rows of coloured, rounded tag chips, choosing
 * row breaks itself instead of using a custom layout pass. setDefaultTags clears everything and
 * adds each Tag's name as a chip to the current row while the running width stays below the screen
 * width minus 30dp. Otherwise it starts a new row with a top margin. Each chip's width estimate
 * includes its padding and right margin, so the running total tracks the space actually used.
 * Clicks report the chip's trimmed text to an OnItemClickListener.
 */
package me.pinv.pin.shaiba.modules.tags.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.network.main.Tag;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.widget.font.FontTextView;
import me.pinv.pin.widget.font.FontTypefaceHelper;

public class TagsCrowsView extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private List<String> mStrings;
    private Context mContext;
    private int mViewsHorizontalMargin;
    private int mViewsVerticalMargin;
    private int mViewPadding;
    private int mViewHeight;
    private int mViewMaxWidth;

    public TagsCrowsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TagsCrowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagsCrowsView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // The row width limit is fixed at construction from the screen width less 30dp and does
        // not follow this view's actual size.
        mViewMaxWidth = AppUtil.getScreenWidth(mContext) - AppUtil.dp2px(context, 30);
        mViewsHorizontalMargin = AppUtil.dp2px(context, 10);
        mViewsVerticalMargin = AppUtil.dp2px(context, 10);
        mViewPadding = AppUtil.dp2px(context, 8);
        mViewHeight = AppUtil.dp2px(context, 24);
    }

    @Deprecated
    public void setDataStrings(List<String> strs) {
        mStrings = strs;
        generateView();
    }

    /**
     * tags must be non-null, and every Tag needs a colour that Color.parseColor accepts.
     */
    public void setDefaultTags(List<Tag> tags) {
        removeAllViews();
        // The first row is added up front and gets no top margin, so an empty list still leaves
        // one empty row.
        LinearLayout currentRow = buildRowCellLinearLayout();
        LayoutParams lp = buildRowLayoutLp(true);
        addView(currentRow, lp);
        int currentRowWidth = 0;
        for (int i = 0; i < tags.size(); i++) {
            String str = tags.get(i).name;
            TextView textView = buildTextViewStyle(tags.get(i).color);
            textView.setText(str);
            textView.setOnClickListener(this);

            int viewWidth = (int) obtainTextViewWidth(textView);
            // With a limit of 300 and chip estimates of 120, 120 and 100, the first two fit
            // (running widths 120 and 240), but 340 does not, so the third chip starts a new row
            // at width 100.
            if (viewWidth + currentRowWidth < mViewMaxWidth) {
                currentRow.addView(textView, buildRowCellLp());
                currentRowWidth += viewWidth;
            } else {
                // When even the first chip fails the test, the first row stays empty and the chip
                // starts the second row.
                currentRow = buildRowCellLinearLayout();
                lp = buildRowLayoutLp(false);
                addView(currentRow, lp);
                currentRow.addView(textView, buildRowCellLp());
                currentRowWidth = viewWidth;
            }
        }
    }

    /**
     * Chips built after the call get the new right margin, and the width estimate uses it too;
     * existing chips keep their layout params.
     */
    public void setViewsMargin(int viewsMargin) {
        this.mViewsHorizontalMargin = viewsMargin;
    }

    @Deprecated
    private void generateView() {
    }

    private LinearLayout buildRowCellLinearLayout() {
        LinearLayout rowCellLinearLayout = new LinearLayout(mContext);
        rowCellLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return rowCellLinearLayout;
    }

    private TextView buildTextViewStyle(String color) {
        TextView textView = new FontTextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(14);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(mViewPadding, 0, mViewPadding, 0);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The radius is in pixels, so the rounding looks smaller on denser screens.
        gradientDrawable.setCornerRadius(20);
        gradientDrawable.setColor(Color.parseColor(color));

        // setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            textView.setBackground(gradientDrawable);
        } else {
            textView.setBackgroundDrawable(gradientDrawable);
        }
        return textView;
    }

    private LayoutParams buildRowCellLp() {
        // Fixed chip height; the rightMargin is the same value obtainTextViewWidth adds to each
        // estimate.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mViewHeight);
        lp.rightMargin = mViewsHorizontalMargin;
        return lp;
    }

    private LayoutParams buildRowLayoutLp(boolean firstLine) {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!firstLine) {
            lp.topMargin = mViewsVerticalMargin;
        }
        return lp;
    }

    private float obtainTextViewWidth(TextView textView) {
        Paint textViewWidthPaint = new Paint();
        textViewWidthPaint.setTextSize(textView.getTextSize());

        Typeface typeface = FontTypefaceHelper.getInstance(getContext()).getTypeface();
        textViewWidthPaint.setTypeface(typeface);
        // The estimate is text width plus both paddings and the right margin; for example, 80px of
        // text with 8dp padding and a 10dp margin at density 2 gives 80 + 32 + 20 = 132.
        return textViewWidthPaint.measureText(textView.getText().toString())
                + mViewsHorizontalMargin + mViewPadding * 2;
    }

    private void logDebug(String message) {
        Logger.d(TAG + " " + message);
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public void onClick(View view) {
        // The cast holds because setDefaultTags sets this listener only on its TextView chips.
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
