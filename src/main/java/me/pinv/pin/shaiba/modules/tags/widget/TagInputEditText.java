package me.pinv.pin.shaiba.modules.tags.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for one tag name. The caller writes the tag as "#" + name into a space-separated tag
 * string, so '#' and whitespace cannot be typed or pasted here. Unlike {@link TagsInputEditText},
 * which edits a whole "#a #b" string, this holds the bare name.
 */
public class TagInputEditText extends EditText {

    public TagInputEditText(Context context) {
        super(context);
        init();
    }

    public TagInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        InputFilter tagNameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    boolean allowed = c != '#' && !Character.isWhitespace(c);
                    if (!allowed && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (allowed && kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the source as it is
                return kept == null ? null : kept.toString();
            }
        };
        // kept in front of filters from the layout, such as maxLength
        InputFilter[] current = getFilters();
        InputFilter[] filters = new InputFilter[current.length + 1];
        filters[0] = tagNameFilter;
        System.arraycopy(current, 0, filters, 1, current.length);
        setFilters(filters);
    }
}
