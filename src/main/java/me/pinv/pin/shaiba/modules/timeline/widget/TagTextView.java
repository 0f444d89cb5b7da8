/*
 * Renders a list of tags as a text view in which each tag's characters are shown as a pre-drawn
 * bitmap and made clickable. setTagText builds the string with TagUtils and stores the list in
 * mTags. If the input type is not multi-line, it first trims the list to a character budget. The
 * overridden setText then runs parseTag, which walks mTags and lays a ClickableSpan and an
 * ImageSpan over each tag's characters. onTouchEvent maps touches to those spans, and a tap opens
 * the tag's timeline or a registration prompt, depending on login state.
 */
package me.pinv.pin.shaiba.modules.timeline.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.modules.main.widget.TagClickableSpan;
import me.pinv.pin.network.main.Tag;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.utils.TagUtils;
import me.pinv.pin.widget.font.FontTextView;
import me.pinv.pin.widget.font.FontTypefaceHelper;

public class TagTextView extends FontTextView implements TagClickableSpan.TagClickListener {
    /**
     * Uses the runtime class's simple name, so subclasses log under their own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Tags currently shown. parseTag reads this to place spans, so it must be assigned before
     * setText runs.
     */
    private List<Tag> mTags;

    private Context mContext;

    /**
     * Treated as dp when drawing tag bitmaps (converted through dp2px), but used directly as a
     * pixel text size in calcMaxIndexWithSizeOccupy.
     */
    private int mFontSize;
    /**
     * Height in pixels of every tag bitmap, 16 dp converted once at construction.
     */
    private int mRowHeight;

    /**
     * Span builder produced by the last setText call; onTouchEvent looks up clickable spans here
     * rather than in getText().
     */
    private Spannable mSpannable;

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

    /**
     * Runs after the superclass constructor, so any setText call made during super construction
     * sees mTags as null and produces text with no spans.
     */
    private void init(Context context) {
        mContext = context;
        mFontSize = 13;
        mRowHeight = AppUtil.dp2px(mContext, 16);
    }

    /**
     * Both branches assign mTags before setText, because setText calls parseTag, which needs the
     * list that matches the generated string. In single-line mode the list is cut first, so the
     * text and the spans cover the same tags.
     */
    public void setTagText(List<Tag> tagList) {
        String text;
        if (isSingleLineInput()) {
            tagList = subListWithSingleLine(tagList);
            text = TagUtils.toTagString(tagList);

            this.mTags = tagList;
        } else {
            text = TagUtils.toTagString(tagList);

            this.mTags = tagList;
        }
        setText(text);
    }

    private boolean isSingleLineInput() {
        printDebug("isSingleLine inputType:" + getInputType());
        // Single-line here means any input type that is not a multi-line text class, including a
        // type of 0.
        return !isMultilineInputType(getInputType());
    }

    private boolean isMultilineInputType(int type) {
        // Masks off everything but the class bits and the multi-line flag, so this is true only
        // for a text class with the multi-line flag set; other flags such as capitalization do not
        // matter.
        return (type & (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) ==
                (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    private List<Tag> subListWithSingleLine(List<Tag> tagList) {
        int index = calcMaxIndexWithWordCountLimit(tagList);
        printDebug("subListWithSingleLine index:" + index + " total size: " + tagList.size());
        // Copies the first index tags into a new list, leaving the caller's list unchanged.
        List<Tag> newList = Lists.newArrayList();
        for (int i = 0; i < index && i < tagList.size(); i++) {
            newList.add(tagList.get(i));
        }
        return newList;
    }

    /**
     * Counts how many leading tags fit on one row. Each tag costs the width of "#name " measured
     * at mFontSize plus 16 dp of margins. Tags are added while the running total stays strictly
     * below screen width minus 50 dp, and the scan stops at the first tag that does not fit even
     * if later ones would.
     */
    private int calcMaxIndexWithSizeOccupy(List<Tag> tagList) {
        int appraiseWith = AppUtil.getScreenWidth(mContext) - AppUtil.dp2px(mContext, 50);
        int occupySize = 0;

        int index = 0;
        for (int i = 0; i < tagList.size(); i++) {
            String tagName = tagList.get(i).name;
            printDebug("subListWithSingleLine i:" + i + " tagName" + tagName);
            // 加上标签的左右边距
            int measureSize = ((int) measureTextWidth("#" + tagName + " ", mFontSize)) + AppUtil.dp2px(mContext, 16);
            printDebug("subListWithSingleLine measureSize:" + measureSize + " occupySize: " + occupySize);
            if (measureSize + occupySize < appraiseWith) {
                occupySize += measureSize;
            } else {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Returns how many leading tags fit in a 25-character budget, each costing its name plus one
     * space, with the running total kept strictly below 25. Example: names of 9 characters cost 10
     * each; totals 10 and 20 pass, 30 fails, so 2 is returned.
     */
    private int calcMaxIndexWithWordCountLimit(List<Tag> tagList) {
        int maxWordCount = 25;
        int index = 0;
        int word = 0;
        for (int i = 0; i < tagList.size(); i++) {
            String tagName = tagList.get(i).name;
            tagName += " ";
            int tagLength = tagName.length();
            if (word + tagLength < maxWordCount) {
                word += tagLength;
            } else {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Returns a new list in which the system-suffixed marker tag becomes its name without the
     * suffix and every other entry is copied; a null list yields an empty list. onTagClickListener
     * applies the reverse mapping.
     */
    private List<String> filterTagList(List<String> tags) {
        List<String> list = Lists.newArrayList();

        for (int i = 0; tags != null && i < tags.size(); i++) {
            String str = tags.get(i);
            if (str.equals("淘宝晒单-sys")) {
                list.add("淘宝晒单");
            } else {
                list.add(str);
            }
        }

        return list;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Routes setText calls through parseTag, so the spans follow whatever mTags holds at that
        // moment.
        mSpannable = parseTag(text);
        super.setText(mSpannable, type);
    }

    /**
     * Offsets assume each tag takes its name length plus one character, followed by one separator
     * before the next tag. Example: tags "ab" then "cde" get spans 0 to 3 and 4 to 8. If the text
     * does not follow this layout, spans land on the wrong characters, or setSpan throws when an
     * end passes the text length.
     */
    private SpannableStringBuilder parseTag(CharSequence cs) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);

        int start = 0;
        for (int i = 0; mTags != null && i < mTags.size(); i++) {
            Tag tag = mTags.get(i);
            int end = start + tag.name.length() + 1;

            // A nonzero displayCss draws white text on the tag background drawable; zero draws
            // grey text with no background. Both kinds get the same click span.
            if (tag.displayCss != 0) {
                TagClickableSpan urlSpan = new TagClickableSpan(tag.name);
                urlSpan.setTagClickListener(this);
                ssb.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ImageSpan imageSpan = generateImageSpan(tag.name);
                ssb.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                TagClickableSpan urlSpan = new TagClickableSpan(tag.name);
                urlSpan.setTagClickListener(this);
                ssb.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ImageSpan imageSpan = generateSpan(tag.name);
                ssb.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            start = end + 1;
        }
        return ssb;
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 1.5, 13 dp gives 19.5 + 0.5 = 20.
     */
    final int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private ImageSpan generateImageSpan(String text) {
        // Width is the measured text plus 16 dp for the background's padding. The nine-patch is
        // stretched to width by mRowHeight, and the text is centred on it.
        int textWith = (int) measureTextWidth(text, AppUtil.dp2px(getContext(), mFontSize));
        int width = textWith + AppUtil.dp2px(mContext, 16);

        printDebug("generateImageSpan text:" + text + " width:" + width + " height:" + mRowHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, mRowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, width, mRowHeight);
        // The ic_tag_item resource must be a nine-patch, or this cast throws.
        NinePatchDrawable drawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_tag_item);
        drawable.setBounds(rect);
        drawable.draw(canvas);
        TextPaint tp = new TextPaint();
        tp.setTextSize(dp2px(mFontSize));
        tp.setAntiAlias(true);
        tp.setColor(0xffffffff);
        Typeface typeface = FontTypefaceHelper.getInstance(getContext()).getTypeface();
        tp.setTypeface(typeface);
        Paint.FontMetricsInt fontMetrics = tp.getFontMetricsInt();
        // Centres the font box vertically. With a 32 px row and metrics top -25 and bottom 7, (32
        // - 7 - 25) / 2 = 0, and subtracting top gives a baseline of 25, so the glyph box spans 0
        // to 32.
        int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Centre alignment makes drawText's x the middle of the text, hence rect.centerX().
        tp.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, tp);

        return new ImageSpan(getContext(), bitmap);
    }

    /**
     * Grey-text variant with a transparent background, width = measured text + 10 dp. Measuring
     * with the same paint used for drawing keeps the width matched to the drawn size.
     */
    private ImageSpan generateSpan(String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(dp2px(mFontSize));
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff999999);
        Typeface typeface = FontTypefaceHelper.getInstance(getContext()).getTypeface();
        textPaint.setTypeface(typeface);
        int width = (int) measureTextWidth(text, textPaint) + AppUtil.dp2px(mContext, 10);
        Bitmap bitmap = Bitmap.createBitmap(width, mRowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, width, mRowHeight);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
        return new ImageSpan(getContext(), bitmap);
    }

    private float measureTextWidth(String text, TextPaint textPaint) {
        return textPaint.measureText(text);
    }

    /**
     * Builds a fresh paint with the app typeface and uses textSize as a pixel size as given, so
     * callers decide whether to convert from dp.
     */
    private float measureTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Typeface typeface = FontTypefaceHelper.getInstance(getContext()).getTypeface();
        paint.setTypeface(typeface);
        return paint.measureText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and UP are inspected. The point is shifted into layout coordinates (minus
        // padding, plus scroll) and mapped to a character offset. If a clickable span sits there,
        // DOWN selects its range, UP fires the first span's onClick, and the event is consumed;
        // touches elsewhere go to the superclass.
        int action = event.getActionMasked();
        Logger.d(TAG + " onTouchEvent action:" + action);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            try {
                // If the padding lookup throws, the exception is swallowed and the unshifted
                // coordinates are used.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
            } catch (Exception ex) {
            }

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            // Before the first layout pass there is nothing to map the touch against, so default
            // handling applies.
            if (layout == null) {
                printDebug("onTouchEvent layout is null");
                return super.onTouchEvent(event);
            }

            int line = layout.getLineForVertical(y);

            int off = layout.getOffsetForHorizontal(line, x);

            Spannable buffer = mSpannable;

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            printDebug("onTouchEvent link.length:" + link.length);
            if (link.length == 0) {
                return super.onTouchEvent(event);
            } else {
                for (int i = 0; i < link.length; i++) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(this);
                        return true;
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTagClickListener(View view, TagClickableSpan span, String tag) {
        // Maps the display name back to its system-suffixed form, the inverse of filterTagList.
        // The context is cast to BaseActivity without a check, so the view must live in one. A
        // logged-in user gets TagTimelineActivity with the tag in extra_tag; anyone else gets the
        // registration guide.
        if ("淘宝晒单".equals(tag)) {
            tag = "淘宝晒单-sys";
        }

        BaseActivity activity = (BaseActivity) mContext;
        if (activity.isLogin()) {
            Intent intent = new Intent(mContext, TagTimelineActivity.class);
            intent.putExtra("extra_tag", tag);
            mContext.startActivity(intent);
        } else {
            activity.showRegisterGuideDialog();
        }
    }

    private void printDebug(String message) {
        Logger.d(TAG + " " + message);
    }
}
