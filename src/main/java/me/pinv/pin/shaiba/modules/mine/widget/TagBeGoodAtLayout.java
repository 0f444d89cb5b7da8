/*
 * Renders a horizontal row of clickable tag chips followed by a trailing "more" icon, rebuilt from
 * scratch on each setTagText call. Only as many leading tags as fit a 15-character total are
 * shown. Tapping a chip opens the tag timeline for that chip's text. Tapping the icon opens the
 * good-at tag screen for the stored user id, so both listeners depend on state from the last
 * setTagText call.
 */
package me.pinv.pin.shaiba.modules.mine.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.shaiba.modules.mine.BeGoodAtTagActivity;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.utils.AppUtil;

public class TagBeGoodAtLayout extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private List<String> mTagList;
    private String mBelongUserId;

    public TagBeGoodAtLayout(Context context) {
        super(context);
        init(context);
    }

    public TagBeGoodAtLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * tagList must be non-null, because both the count calculation and the chip loop read it; the
     * row is rebuilt immediately.
     */
    public void setTagText(String belongUserId, List<String> tagList) {
        mBelongUserId = belongUserId;
        mTagList = tagList;

        setupViews();
    }


    private void setupViews() {
        // Clearing first keeps repeated calls from appending a second set of chips and a second
        // icon.
        removeAllViews();

        int count = calcDisplayTagCount();
        for (int i = 0; i < count; i++) {
            String tag = mTagList.get(i);
            TextView tagTextView = createTagTextView(tag);
            addView(tagTextView, getDefaultLayoutParams());
        }
        ImageView moreView = createMoreImageView();
        addView(moreView);

    }

    private TextView createTagTextView(String tag) {
        TextView textView = new TextView(mContext);
        textView.setText(tag);
        textView.setTextColor(mContext.getResources().getColor(R.color.white));
        textView.setTextSize(14);
        int padLeft = AppUtil.dp2px(mContext, 3);
        textView.setPadding(padLeft, 0, padLeft, 0);
        textView.setBackgroundResource(R.drawable.ic_tag_item);
        textView.setGravity(Gravity.CENTER);
        // The tag text is stored on the view itself so onClick can read it back without a separate
        // view-to-tag map.
        textView.setTag(tag);
        textView.setOnClickListener(this);
        return textView;
    }

    private ImageView createMoreImageView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.ic_likeuser_more);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnClickListener(this);
        return imageView;
    }

    private LinearLayout.LayoutParams getDefaultLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppUtil.dp2px(mContext, 25));
        lp.rightMargin = AppUtil.dp2px(mContext, 10);
        return lp;
    }

    /**
     * Sums character lengths to decide how many leading tags to show, excluding the tag whose
     * addition reaches 15. Example: lengths 6, 8 and 3 give running totals 6, 14 and 17, so it
     * returns 2. A first tag of 15 or more returns 0, and a total that never reaches 15 returns
     * the list size.
     */
    private int calcDisplayTagCount() {
        int length = 0;
        int i;
        for (i = 0; i < mTagList.size(); i++) {
            String tag = mTagList.get(i);
            length += tag.length();
            if (length >= 15) {
                return i;
            }
        }
        return i;
    }

    @Override
    public void onClick(View v) {
        // The more icon is an ImageView, not a TextView, so its taps fall to the else branch.
        if (v instanceof TextView) {
            String tag = (String) v.getTag();
            Intent intent = new Intent(mContext, TagTimelineActivity.class);
            intent.putExtra("extra_tag", tag);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, BeGoodAtTagActivity.class);
            intent.putExtra("extra_user_id", mBelongUserId);
            mContext.startActivity(intent);
        }
    }
}
