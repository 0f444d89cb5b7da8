/*
 * Shows a horizontal row of 32dp square tag-master avatars, then a "more" button. setTagMasters
 * stores the tag and list and rebuilds every child. The number of cells depends on how many
 * squares, each with a quarter-size gap, fit across the screen width. Each avatar carries its
 * TagMaster as its view tag, and onClick uses that tag to tell avatars apart from the more button.
 */
package me.pinv.pin.shaiba.modules.tagtimeline.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.entity.TagMaster;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.shaiba.modules.tagmaster.TagMasterActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

/**
 * 标签精英的view
 */
public class TagMasterView extends LinearLayout implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    private List<TagMaster> mTagMasters;
    private String mTags;

    public TagMasterView(Context context) {
        super(context);
        init(context);
    }

    public TagMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here and add no children, so the row stays empty until setTagMasters
     * is called.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds the row at once. tagMasters must be non-null because setupViews reads its size, and
     * tags is only kept to pass on when the more button is tapped.
     */
    public void setTagMasters(String tags, List<TagMaster> tagMasters) {
        mTagMasters = tagMasters;
        mTags = tags;
        setupViews();
    }

    private void setupViews() {
        // Clearing first makes repeated calls replace the row rather than append to it.
        removeAllViews();
        int childViewWidth = AppUtil.dp2px(mContext, 32);
        // One LayoutParams instance is shared by all children, so each is a 32dp square with a
        // right margin of a quarter of that width.
        LayoutParams layoutParams = generateDefaultLayoutParam(childViewWidth, childViewWidth);
        int maxColumnNumber = calcMaxColumnNumber();
        Logger.d(TAG + " setupViews maxColumnNumber:" + maxColumnNumber);
        // the last column is reserved for the "more" button
        for(int i = 0; i < maxColumnNumber - 1 && i < mTagMasters.size(); i++) {
            // At most maxColumnNumber minus one avatars are added, or fewer if the list is
            // shorter; with an empty list only the more button appears.
            ImageView imageView = createImageView(mTagMasters.get(i));
            addView(imageView, layoutParams);
        }
        ImageView imageView = createMoreImageView();
        addView(imageView, layoutParams);
    }

    /**
     * Each cell needs its width plus a quarter-width margin, and adding one margin to the screen
     * width lets the last cell drop its trailing gap. For example, on a 1080px screen where 32dp
     * is 96px the margin is 24, so (1080+24)/(96+24) gives 9 columns: 8 avatars plus the more
     * button.
     */
    private int calcMaxColumnNumber() {
        int screenWidth = AppUtil.getScreenWidth(mContext);
        int elementHeight = AppUtil.dp2px(mContext, 32);
        int elementMargin = elementHeight / 4;
        return (screenWidth + elementMargin) / (elementHeight + elementMargin);
    }

    private ImageView createImageView(TagMaster tagMaster) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(tagMaster.headImage, imageView, ImageLoaderContants
                .getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());
        imageView.setTag(tagMaster);
        imageView.setOnClickListener(this);
        return imageView;
    }

    private ImageView createMoreImageView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.ic_likeuser_more);
        // No tag is set on this view, and that is how onClick recognises the more button.
        imageView.setOnClickListener(this);
        return imageView;
    }

    private LayoutParams generateDefaultLayoutParam(int width, int height) {
        LayoutParams lp = new LayoutParams(width, height);
        lp.rightMargin = width / 4;
        return lp;
    }

    @Override
    public void onClick(View v) {
        // Only createImageView sets a tag, and it always sets a TagMaster, so the cast below holds
        // for every child of this view.
        Object object = v.getTag();
        if(object != null) {
            TagMaster tagMaster = (TagMaster) object;
            Logger.d(TAG + " onClick " + tagMaster);
            Intent intent = new Intent(mContext, PersonalActivity.class);
            intent.putExtra("extra_user_id", tagMaster.userId);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, TagMasterActivity.class);
            intent.putExtra("extra_tag", mTags);
            mContext.startActivity(intent);
        }
    }

}
