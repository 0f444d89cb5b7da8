/*
 * Text field that extracts hashtag-style tags from what the user typed.
 */
package me.pinv.pin.modules.publish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pinv.pin.support.log.Logger;

public class TagEditText extends EditText {

	private static Pattern TAG_PATTERN_FULL = Pattern.compile("#[\\S]+");
	private final String TAG = getClass().getSimpleName();

	public TagEditText(Context context) {
		super(context);
	}

	public TagEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each match is a # followed by non-whitespace, so "#a#b x #c" yields "#a#b #c ". A # inside a
	 * run does not split it, each tag gets one trailing space, and text with no # returns an empty
	 * string.
	 */
	public String getInputTag() {
		StringBuilder sb = new StringBuilder();
		String text = getText().toString().trim();
		Matcher matcher = TAG_PATTERN_FULL.matcher(text);
		while (matcher.find()) {
			String tag = matcher.group();
			Logger.d(TAG + " getInputTag tag:" + tag);
			sb.append(tag);
			sb.append(" ");
		}
		return sb.toString();
	}

	private String getInputText() {
		return null;
	}

}
