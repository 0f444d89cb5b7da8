/*
 * A TextView that recolors part of any text it is given: each setText call runs through parseText,
 * which paints the first run of word characters or CJK ideographs in one fixed color and leaves
 * the rest unchanged.
 */
package me.pinv.pin.shaiba.modules.timeline.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pinv.pin.support.log.Logger;

public class DescriptionTextView extends TextView {

    /**
     * Java's \w without flags matches only ASCII letters, digits and underscore; the added range
     * covers common CJK ideographs.
     */
    private static final String pattern = "[\\w\\u4e00-\\u9fa5]+";

    private static final Pattern URL_PATTERN = Pattern.compile(pattern);

    private Spannable mSpannable = null;

    public DescriptionTextView(Context context) {
        super(context);
    }

    public DescriptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DescriptionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * TextView's other setText overloads route here, so all text set on this view gets parsed.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        mSpannable = parseText(text);
        super.setText(mSpannable, type);
    }

    private SpannableStringBuilder parseText(CharSequence cs) {
        Matcher m = URL_PATTERN.matcher(cs);
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
        // Only the first match is styled: for "  hi, 你好" the span covers indices 2 to 4, which is
        // "hi". With no match the text is shown plain.
        if (m.find(0)) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#D44D4D"));
            ssb.setSpan(foregroundColorSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            Logger.d("DescriptionTextView parseText not matched ");
        }
        return ssb;
    }

}
