/*
 * An EditText for typing space-separated hashtags. An input filter set at construction does three
 * things. It blocks edits once the existing text has a space-separated piece without '#'. It turns
 * a typed space into " #" so the next tag starts automatically. On empty text, it turns word-like
 * input into a lone "#". A 50-character length filter runs after it. appendTag adds a whole tag
 * with one separating space, and getTagString returns the trimmed text with every '#' followed by
 * whitespace removed.
 */
package me.pinv.pin.shaiba.modules.tags.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pinv.pin.support.log.Logger;

public class TagsInputEditText extends EditText {
    private final String TAG = getClass().getSimpleName();
    private static Pattern TAGS_PATTERN = Pattern.compile("#[\\S]+\\s?");
    /**
     * Whole-tag check used by appendTag: '#' followed by one or more non-whitespace characters.
     */
    private static Pattern TAG_PATTERN_FULL = Pattern.compile("#[\\S]+");
    /**
     * The filter calls find with this pattern, so a piece passes if it contains a '#' anywhere.
     */
    private static Pattern TAG_PATTERN_FILL = Pattern.compile("#[\\S]*");
    private static Pattern UNVALID_PATTERN = Pattern.compile("#\\s");
    private static Pattern SPACE_END_PATTERN = Pattern.compile("^*\\s+$");
    /**
     * Matches runs of CJK ideographs, ASCII letters, digits or underscore.
     */
    private static Pattern WORD_PATTERN = Pattern.compile("[\u4e00-\u9fa5A-Za-z0-9_]+");

    private Context mContext;

    public TagsInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TagsInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagsInputEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Logger.d(TAG + " filter source:" + source + " start:" + start + " end:" + end +
                        " dest:" + dest + " dstart:" + dstart + " dend:" + dend);

                // For non-empty text, any piece between single spaces that lacks '#' blocks the
                // edit, including the empty piece that two adjacent spaces produce.
                if(!TextUtils.isEmpty(dest)){
                    String str = dest.toString();
                    String[] strs = str.split(" ");
                    Logger.d(TAG + " filter length:" + strs.length);

                    for(int k=0; k<strs.length; k++){
                        String singleString = strs[k];
                        if(!TAG_PATTERN_FILL.matcher(singleString).find()){
                            return "";
                        }
                    }

                    // A typed space becomes " #", so "#cat" plus a space gives "#cat #"; any other
                    // input passes unchanged.
                    return TextUtils.equals(" ", source) ? " #" : null;
                }else{
                    // For empty text, input without '#' becomes a lone "#" if it holds a word
                    // character and is dropped otherwise; typing "a" yields "#".
                    if(!TAG_PATTERN_FILL.matcher(source).find()){
                        return WORD_PATTERN.matcher(source).find() ? "#" : "";
                    }
                    return null;
                }
            }
        };

        // Filters run in array order, so the 50-character limit applies to what the tag filter
        // produced.
        setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(50)});
    }

    /**
     * tag must wholly match TAG_PATTERN_FULL, such as "#cat", or IllegalArgumentException is
     * thrown. Empty or whitespace-only text is replaced by the tag plus a trailing space.
     * Otherwise the tag is appended after a space unless the text already ends with one. Both
     * setText and append pass through the input filters.
     */
    public void appendTag(String tag){
        String localString = getText().toString().trim();
        Matcher matcher = TAG_PATTERN_FULL.matcher(tag);
        if(!matcher.matches()){
            throw new IllegalArgumentException("tag is not matched");
        }
        if(TextUtils.isEmpty(localString)){
            setText(tag + " ");
        }else{
            if(getText().toString().endsWith(" "))
                append(tag);
            else
                append(" " + tag);
        }
    }

    public String getTagString(){
        // "#cat # #dog " gives "#cat #dog", but a trailing lone '#' survives, because trimming
        // removes the space after it first.
        return getText().toString().trim().replaceAll("#\\s", "");
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        Logger.d(TAG + " setText text:" + text);
        super.setText(text, type);
    }

}
