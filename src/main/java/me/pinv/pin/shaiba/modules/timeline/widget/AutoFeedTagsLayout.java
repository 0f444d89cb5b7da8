/*
 * Shows a list of tags as single-line text chips inside a line-wrapping linear layout. addTags
 * clears the layout and builds one chip per tag through genTagView, and each chip's look depends
 * on whether its tag has a color string. Every chip shares this layout as its click listener, and
 * onClick passes the chip's trimmed text to the registered OnItemClickListener.
 */
package me.pinv.pin.shaiba.modules.timeline.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.network.main.Tag;
import me.pinv.pin.widget.AutoLineFeedLinearLayout;
import me.pinv.pin.widget.font.FontTextView;

/**
 * 自动换行的tag布局
 */
public class AutoFeedTagsLayout extends AutoLineFeedLinearLayout implements View.OnClickListener {

    public interface OnItemClickListener {
        public void onItemClick(View view, String tagName);
    }

    private OnItemClickListener listener;
    private GradientDrawable bgWithCorner;
    private GradientDrawable bgWithoutCorner;

    public AutoFeedTagsLayout(Context context) {
        super(context);
    }

    public AutoFeedTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFeedTagsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    protected void init(AttributeSet attr) {
        super.init(attr);
        // The radius 20 is in pixels, so the rounding does not scale with screen density.
        bgWithCorner = new GradientDrawable();
        bgWithCorner.setCornerRadius(20);

        bgWithoutCorner = new GradientDrawable();
    }

    /**
     * Replaces the chips rather than appending to them: two calls with two tags each leave two
     * chips, not four. The list must not be null, because the for-each dereferences it.
     */
    public void addTags(List<Tag> tags) {
        removeAllViews();
        for (Tag tag : tags) {
            addView(genTagView(tag));
        }
    }

    private View genIconView() {
        View iconView = new View(getContext());
        iconView.setBackgroundResource(R.drawable.ic_tag_flag);
        return iconView;
    }

    private TextView genTagView(Tag simpleTag) {
        TextView textView = new FontTextView(getContext());
        textView.setOnClickListener(this);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 0, 0, 0);
        textView.setText(simpleTag.name);

        GradientDrawable bg;
        // With no color the chip is square and white, with dark text at 14 sp. With a color it is
        // rounded and filled with that color, with white text at 12 sp. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (TextUtils.isEmpty(simpleTag.color)) {
            // Drawables made from one constant state share that state, so mutate() is needed;
            // without it, setColor on one chip would recolor the template and every chip copied
            // from it.
            bg = (GradientDrawable) bgWithoutCorner.getConstantState().newDrawable().mutate();
            bg.setColor(getResources().getColor(R.color.white));
            textView.setTextColor(getResources().getColor(R.color.black_light));
            textView.setTextSize(14);
        }else{
            bg = (GradientDrawable) bgWithCorner.getConstantState().newDrawable().mutate();
            bg.setColor(Color.parseColor(simpleTag.color));
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setTextSize(12);
        }

        // setBackground exists only from API 16, so older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            textView.setBackground(bg);
        } else {
            textView.setBackgroundDrawable(bg);
        }
        return textView;
    }

    @Override
    public void onClick(View view) {
        // The listener gets the displayed name, not the Tag, so chips with the same name can't be
        // told apart.
        String s = ((TextView) view).getText().toString().trim();
        if (listener != null) {
            listener.onItemClick(view, s);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
