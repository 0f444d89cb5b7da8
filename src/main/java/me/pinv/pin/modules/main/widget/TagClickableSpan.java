package me.pinv.pin.modules.main.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.pinv.pin.support.log.Logger;

/**
 * A clickable tag inside a text. A click hands the tag to the listener.
 */
public class TagClickableSpan extends ClickableSpan {
    private final String mTag;
    private TagClickListener mTagClickListener;

    public TagClickableSpan(String tag) {
        mTag = tag;
    }

    public void setTagClickListener(TagClickListener listener) {
        mTagClickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        Logger.d("TagClickableSpan onClick tag:" + mTag);
        if (mTagClickListener != null) {
            mTagClickListener.onTagClickListener(widget, this, mTag);
        }
    }

    /**
     * Tags are drawn without underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public interface TagClickListener {
        void onTagClickListener(View widget, TagClickableSpan span, String tag);
    }
}
