/*
 * Shows a tag list as text in which each tag is drawn as a bitmap chip and made clickable.
 * setTagText joins the tags with TagUtils and stores the list before calling setText. The
 * overridden setText then rebuilds mSpannable so the spans line up with the stored tags.
 * onTouchEvent maps a touch to a character offset and looks up a ClickableSpan in mSpannable,
 * selecting it on press and clicking it on release, and tag clicks arrive at onTagClickListener,
 * which opens the tag timeline.
 */
package me.pinv.pin.shaiba.modules.mine.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.modules.main.widget.TagClickableSpan;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.utils.TagUtils;
import me.pinv.pin.widget.font.FontTextView;
import me.pinv.pin.widget.font.FontTypefaceHelper;

public class TagTextView extends FontTextView implements TagClickableSpan.TagClickListener {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    /**
     * Last spannable built by setText; onTouchEvent looks up spans in this object.
     */
    private Spannable mSpannable = null;
    private List<String> mTags;

    public TagTextView(Context context) {
        super(context);
        init(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setTagText(List<String> tagList) {
        String text = TagUtils.toTagStr(tagList);
        // mTags must be set before setText, since parseTag reads it to place the spans.
        this.mTags = tagList;
        setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText call, plain text included, passes through here; when mTags is null no
        // spans are added and the text is only wrapped.
        mSpannable = parseTag(text);
        super.setText(mSpannable, type);
    }

    /**
     * Assumes each tag occupies its length plus one characters, followed by one separator
     * character. The text must be at least that long, or setSpan throws. Example: tags "ab" and
     * "cde" give spans [0,3) and [4,8).
     */
    private SpannableStringBuilder parseTag(CharSequence cs) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
        int start = 0;
        for (int i = 0; mTags != null && i < mTags.size(); i++) {
            String fullTag = mTags.get(i);

            int end = start + fullTag.length() + 1;
            TagClickableSpan urlSpan = new TagClickableSpan(fullTag);
            urlSpan.setTagClickListener(this);
            // The clickable span and the image span cover the same range, so a tap anywhere on the
            // drawn chip lands on the click span.
            ssb.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ImageSpan imageSpan=generateImageSpan(fullTag);
            ssb.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end + 1;
        }

        return ssb;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 15dp gives 41.25 + 0.5, truncated to 41.
     */
    final int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private ImageSpan generateImageSpan(String text){
        // Width is the text measured at 15dp in the app typeface plus 16dp, so the chip background
        // leaves room around the text; height is fixed at 22dp.
        int width = measureTextWidth(text,AppUtil.dp2px(getContext(), 15)) + AppUtil.dp2px(mContext, 16);
        int height = AppUtil.dp2px(mContext, 22);
        printDebug("generateImageSpan text:" + text + " width:" + width + " height:" + height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cav = new Canvas(bitmap);
        Rect r = new Rect(0, 0, width, height);

        // The ic_tag_item resource must be a nine-patch, or this cast throws ClassCastException.
        NinePatchDrawable bg = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_tag_item);
        bg.setBounds(r);
        bg.draw(cav);

        TextPaint tp = new TextPaint();
        tp.setTextSize(dp2px(15));
        tp.setAntiAlias(true);
        tp.setColor(Color.WHITE);

        Typeface typeface= FontTypefaceHelper.getInstance(getContext()).getTypeface();
        tp.setTypeface(typeface);

        //计算y坐标
        Paint.FontMetricsInt fmi = tp.getFontMetricsInt();
        // Centers the font's top-to-bottom box vertically. With height 66, fmi.top -50 and
        // fmi.bottom 14, (66 - 14 - 50) / 2 = 1, and subtracting top gives baseline 51, so the
        // glyph box spans 1 to 65.
        int baseline = r.top + (r.bottom - r.top - fmi.bottom + fmi.top) / 2 - fmi.top;

        tp.setTextAlign(Paint.Align.CENTER);
        //写字
        cav.drawText(text, r.centerX(), baseline, tp);
        return new ImageSpan(getContext(), bitmap);
    }

    private ImageSpan generateSpan(String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(dp2px(15));
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff4a90e2);

        Typeface typeface= FontTypefaceHelper.getInstance(getContext()).getTypeface();
        textPaint.setTypeface(typeface);


        int width = measureTextWidth(text, textPaint) + AppUtil.dp2px(mContext, 10);
        int height = AppUtil.dp2px(mContext, 22);

        Bitmap tagBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cav = new Canvas(tagBitmap);
        Rect r = new Rect(0, 0, width, height);

        //计算y坐标
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        int baseline = r.top + (r.bottom - r.top - fmi.bottom + fmi.top) / 2 - fmi.top;

        textPaint.setTextAlign(Paint.Align.CENTER);
        //写字
        cav.drawText(text, r.centerX(), baseline, textPaint);

        return new ImageSpan(getContext(), tagBitmap);
    }

    private int measureTextWidth(String text, TextPaint textPaint) {

        float textWidth = textPaint.measureText(text);
        return (int) textWidth;
    }

    /**
     * Measures with a fresh Paint in the same typeface used for drawing, so the bitmap width
     * matches the rendered text.
     */
    private int measureTextWidth(String text, float textSize) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Typeface typeface= FontTypefaceHelper.getInstance(getContext()).getTypeface();
        textPaint.setTypeface(typeface);

        float textWidth = textPaint.measureText(text);
        return (int) textWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean handle = false;
        Logger.d(TAG + " onTouchEvent action:" + action);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts view coordinates to layout coordinates: padding is removed, then scroll is
            // added so scrolled text still maps to the right line.
            int x = (int) event.getX();
            int y = (int) event.getY();
            try {
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
            } catch (Exception e) {

            }
            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            // Without a layout no offset can be computed, so the event goes to default handling.
            if (layout == null) {
                printDebug("onTouchEvent layout is null");
                return super.onTouchEvent(event);
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            Spannable buffer = mSpannable;

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            printDebug("onTouchEvent link.length:" + link.length);
            // Only press and release are consumed. Returning true on press keeps the release
            // coming to this view, while other actions fall through to TextView.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // In parseTag, the span was given this view as its tag click listener.
                    link[0].onClick(TagTextView.this);
                    handle = true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    handle = true;
                }

                if (handle) {
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onTagClickListener(View widget, TagClickableSpan span, String tag) {
        // One specific tag is rewritten to its "-sys" suffixed form before it is passed to the
        // timeline.
        if ("淘宝晒单".equals(tag)) {
            tag = "淘宝晒单-sys";
        }
        Intent intent = new Intent(mContext, TagTimelineActivity.class);
        intent.putExtra("extra_tag", tag);
        mContext.startActivity(intent);
    }

    private void printDebug(String message) {
        Logger.d(TAG + " " + message);
    }

}
