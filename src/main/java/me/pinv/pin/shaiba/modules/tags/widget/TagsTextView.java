/*
 * Parses any text set on this view for "#tag" words, marks each match with a red foreground colour
 * and a clickable span, and handles touches itself so a tap on a tag fires that span. setText
 * stores the parsed result in mSpannable, which the touch handler and the default listener read
 * instead of the view's text. The default listener removes the tapped tag and calls setText again,
 * so the remaining text is parsed once more.
 */
package me.pinv.pin.shaiba.modules.tags.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.font.FontTextView;

/**
 * TextView that highlights "#tag" words and makes them clickable.
 */
public class TagsTextView extends FontTextView {

    private final String TAG = getClass().getSimpleName();
    /**
     * Matches '#' followed by one or more characters that are neither whitespace nor '#', so
     * "#foo#bar baz" yields "#foo" and "#bar", while a lone "#" yields nothing.
     */
    private static final String pattern = "#[\\S&&[^#]]+";
    private static final Pattern URL_PATTERN = Pattern.compile(pattern);

    /**
     * Parsed copy of the last text given to setText, with the tag spans the touch handler looks
     * up.
     */
    private Spannable mSpannable;

    /**
     * Every span created by parseTag gets this listener, which deletes the clicked tag from the
     * text.
     */
    private TagClickListener mListener = new TagClickListener() {
        @Override
        public void onTagClickListener(View v, TagClickableSpan span, String tag) {
            Logger.d(TAG + " onTagClickListener tag:" + tag);
            Spannable shown = mSpannable;
            String full = shown.toString();
            String text = full.trim();
            // Span positions refer to the untrimmed text, so they are shifted by the leading
            // whitespace: for "  #a b", offset is 2 and the span 2..4 becomes 0..2, leaving " b".
            int offset = full.indexOf(text);
            int start = shown.getSpanStart(span) - offset;
            int end = shown.getSpanEnd(span) - offset;
            // Removes only the clicked tag's range from the trimmed text. The setText call
            // parses the result again, so the remaining tags stay clickable.
            setText(text.substring(0, start) + text.substring(end));
        }
    };

	public TagsTextView(Context context) {
		super(context);
		init(context);
	}

	public TagsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TagsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
        Logger.d(TAG + " setText text:" + text);
        // Parsing happens before the text reaches the superclass, so both TextView and mSpannable
        // hold the same spans.
        mSpannable = parseTag(text);
		super.setText(mSpannable, type);
	}

    public SpannableStringBuilder parseTag(CharSequence cs) {
        Matcher m = URL_PATTERN.matcher(cs);
        int index = 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
        // Each search starts where the previous match ended, so matches never overlap.
        while (m.find(index)) {
            String text = m.group();
            Logger.d(TAG + " parseTag text:" + text);
            TagClickableSpan urlSpan = new TagClickableSpan(text);
            urlSpan.setTagClickListener(mListener);
            // Exclusive flags keep text typed at either edge from joining the tag's span.
            ssb.setSpan(urlSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#D44D4D"));
            ssb.setSpan(foregroundColorSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = m.end();
        }
        return ssb;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_DOWN) {
			// Touch coordinates are turned into layout coordinates by removing padding and adding
			// scroll, so they line up with the Layout's lines.
			int x = (int) event.getX();
			int y = (int) event.getY();

			try {
				x -= getTotalPaddingLeft();
				y -= getTotalPaddingTop();
			} catch (Exception e) {
			}

			// We need to do the scrolling
			x += getScrollX();
			y += getScrollY();

            Layout layout = getLayout();
            if (layout == null) {
                return super.onTouchEvent(event);
            }

            // Maps the point to the nearest line and then to the character offset on that line.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            Spannable buffer = mSpannable;
            // Finds clickable spans covering that character; only the first one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(this);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // A press selects the tag's whole range, and a release fires its click.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                // Consuming the event keeps the base TextView from handling touches that landed on
                // a tag.
                return true;
            }
		}
		return super.onTouchEvent(event);
	}

	public static interface TagClickListener {
		public void onTagClickListener(View v, TagClickableSpan span, String tag);
	}

    /**
     * Holds the tag text and forwards clicks to its listener. Only the tag is parcelled, so a span
     * rebuilt from a Parcel has no listener and its clicks only log.
     */
    private static class TagClickableSpan extends ClickableSpan implements ParcelableSpan {

        String mTag;
        TagClickListener mTagClickListener;

        public TagClickableSpan(String tag) {
            mTag = tag;
        }

        public TagClickableSpan(Parcel src) {
            mTag = src.readString();
        }

        public void setTagClickListener(TagClickListener listener) {
            mTagClickListener = listener;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mTag);
        }

        /**
         * Performs the click action associated with this span.
         */
        @Override public void onClick(View widget) {
            Logger.d("TagClickableSpan onClick tag:" + mTag);
            if (mTagClickListener != null) {
                mTagClickListener.onTagClickListener(widget, this, mTag);
            }
        }

        // ParcelableSpan's framework-internal forms, which the platform jar declares abstract
        public void writeToParcelInternal(Parcel dest, int flags) {
            writeToParcel(dest, flags);
        }

        public int getSpanTypeIdInternal() {
            return getSpanTypeId();
        }

        /**
         * Always reports type id 0.
         */
        @Override public int getSpanTypeId() {
            return 0;
        }

        /**
         * Makes the text without underline.
         */
        @Override public void updateDrawState(TextPaint ds) {
            // Keeps the superclass's drawing setup, then turns the underline off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

    }

}
