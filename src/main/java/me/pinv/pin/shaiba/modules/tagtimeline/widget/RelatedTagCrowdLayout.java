/*
 * Lays out related tags as a grid of square cells, at most mMaxImageCount of them, ending in a
 * more cell unless the list holds exactly that many tags. setTagsColor copies the list, rebuilds
 * every child and requests layout; onMeasure and onLayout then size and place the children row by
 * row from mColumnCount and the pixel gaps. Each child carries its list index as its view tag, and
 * onClick uses that index to tell tag cells, sent to OnItemClickListener, from the more cell, sent
 * to the function-more listener.
 */
package me.pinv.pin.shaiba.modules.tagtimeline.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.tagtimeline.network.TagTimelineResult;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.CoordinateUtils;

public class RelatedTagCrowdLayout extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * 默认列数
     */
    private final int DEFAULT_COLUMN_COUNT = 5;
    /**
     * 默认列和行的间隔（单位：dp）
     */
    private final int DEFAULT_SPACE_DP = 5;
    /**
     * 默认列和行的间隔（单位：px）
     */
    private int mColumnSpace;
    /**
     * Row gap in pixels, added between rows both when measuring and when laying out.
     */
    private int mRowSpace;
    /**
     * 每行列数
     */
    private int mColumnCount;
    /**
     * 缩略图最大数量（超过时使用更多图标）
     */
    private int mMaxImageCount;

    /**
     * Private copy of the tags last shown; its size also serves as the more cell's index.
     */
    private List<TagTimelineResult.RelevantTag> mRelevantTags;

    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions mDisplayImageOptions;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Receives clicks on the more cell.
     */
    private OnClickListener mAddIconListener;

    /**
     * 上下文
     */
    private Context mContext;

    public RelatedTagCrowdLayout(Context context) {
        super(context);
        init(context);
    }

    public RelatedTagCrowdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RelatedTagCrowdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Gaps are kept in pixels; the setters below convert from dp the same way.
        mColumnSpace = CoordinateUtils.dp2px(mContext, DEFAULT_SPACE_DP);
        mRowSpace = CoordinateUtils.dp2px(mContext, DEFAULT_SPACE_DP);
        mColumnCount = DEFAULT_COLUMN_COUNT;
        mRelevantTags = Lists.newArrayList();
        mDisplayImageOptions = ImageLoaderContants.getInterestTagImageOption();
    }

    /**
     * 设置每行列数
     */
    public void setColumnCount(int count) {
        mColumnCount = count;
    }

    /**
     * 设置列的间隔（单位:dp）
     */
    public void setColumnSpace(int dp) {
        mColumnSpace = CoordinateUtils.dp2px(mContext, dp);
    }

    /**
     * 设置行的间隔（单位:dp）
     */
    public void setRowSpace(int dp) {
        mRowSpace = CoordinateUtils.dp2px(mContext, dp);
    }

    /**
     * 设置缩略图最大数量（超过时使用更多图标）
     */
    public void setMaxImageCount(int count) {
        mMaxImageCount = count;
    }

    /**
     * 设置缩略图
     */
    public void setTagsColor(List<TagTimelineResult.RelevantTag> images) {
        // The list is copied, so later changes to the caller's list do not change the cells or the
        // indices that clicks report; images must not be null.
        mRelevantTags.clear();
        mRelevantTags.addAll(images);
        generateViews();
        requestLayout();
    }

    /**
     * 生成view
     */
    private void generateViews() {
        // Every call throws away all previous cells and builds them again.
        removeAllViews();
        Logger.d(TAG + " generateViews size: " + mRelevantTags.size());
        // Leaves one slot for either the last tag or the more cell; with a limit of 10, at most
        // indices 0 to 8 are built here.
        for (int i = 0; i < mRelevantTags.size() && i < mMaxImageCount - 1; i++) {
            View item = buildColorTextView(i, mRelevantTags.get(i));
            addView(item);
        }

        // Only an exact match puts the last tag in that slot; shorter and longer lists both end
        // with the more cell, whose index is the list size. With a limit of 10: 10 tags give cells
        // 0 to 9, 4 tags give 0 to 3 then more at 4, and 20 tags give 0 to 8 then more at 20.
        if (mRelevantTags.size() == mMaxImageCount) {
            int pos = mRelevantTags.size() - 1;
            addView(buildColorTextView(pos, mRelevantTags.get(pos)));
        } else {
            addView(buildMoreColorTextView(mRelevantTags.size()));
        }

    }

    private View buildColorTextView(int id, TagTimelineResult.RelevantTag tag) {
        View item = mLayoutInflater.inflate(R.layout.listitem_relate_tag, null);
        TextView textView = (TextView) item.findViewById(R.id.text_item);
        textView.setText(tag.name);

        ImageView iconView = (ImageView) item.findViewById(R.id.image_item);
        // With no image URL the cell shows the tag's colour, or white when the colour is empty
        // too.
        if (TextUtils.isEmpty(tag.interestUrl)) {
            ImageLoader.getInstance().displayImage(null, iconView, ImageLoaderContants.getInterestTagImageOption(), ImageLoaderContants.getAnimateFirstListener());
            if (TextUtils.isEmpty(tag.color)) {
                iconView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                // Color.parseColor throws IllegalArgumentException for strings it cannot read, so
                // the colour must be in a form it accepts.
                iconView.setBackgroundColor(Color.parseColor(tag.color));
            }
        } else {
            ImageLoader.getInstance().displayImage(tag.interestUrl, iconView, ImageLoaderContants.getInterestTagImageOption(), ImageLoaderContants.getAnimateFirstListener());
            iconView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The list index is stored as the view tag and read back in onClick.
        item.setTag(Integer.valueOf(id));
        item.setOnLongClickListener(this);
        item.setOnClickListener(this);
        return item;
    }

    private View buildMoreColorTextView(int id) {
        Logger.d(TAG + " buildMoreColorTextView id:" + id);

        View item = mLayoutInflater.inflate(R.layout.listitem_relate_tag, null);
        TextView textView = (TextView) item.findViewById(R.id.text_item);
        ImageView iconView = (ImageView) item.findViewById(R.id.image_item);
        textView.setText("···");
        iconView.setBackgroundColor(Color.parseColor("#9BA9B5"));

        // The more cell's tag is the list size, which no tag cell can have; it gets no long-click
        // listener.
        item.setTag(Integer.valueOf(id));
        item.setOnClickListener(this);
        return item;
    }

    /**
     * 设置加号点击监听
     */
    public void setFunctionMoreListener(OnClickListener listener) {
        mAddIconListener = listener;
    }

    /**
     * 设置图片点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The row count rounds up: 10 children over 5 columns give 2 rows, and 11 give 3.
        int rowCount = (getChildCount() / mColumnCount) + ((getChildCount() % mColumnCount == 0) ? 0 : 1);
        // Example: a width of 1080 px, 5 columns and 12 px column gaps give (1080 - 48) / 5 = 206
        // px per cell after integer division, so 10 children with a 12 px row gap measure 2 * 206
        // + 12 = 424 px tall.
        int cellWidth = (width - (mColumnCount - 1) * mColumnSpace) / mColumnCount;
        int height = rowCount * cellWidth + (rowCount - 1) * mRowSpace;
        Logger.d(TAG + " onMeasure width:" + width + " height:" + height + " cellWidth:" + cellWidth);

        for (int i = 0; i < getChildCount(); i++) {
            View imageView = getChildAt(i);
            // Children are forced to exact squares of cellWidth, whatever their own layout asks
            // for.
            imageView.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY));
        }

        // The width is the spec's size as given, and the height is the row total computed above.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Uses the same formula as onMeasure on the laid-out width, so cells fill the measured
        // height when the two widths agree.
        int cellWidth = (width - (mColumnCount - 1) * mColumnSpace) / mColumnCount;
        Logger.d(TAG + " onLayout cellWidth:" + cellWidth);

        int cellHeight = cellWidth;
        // 布局子view
        int startX = 0;
        int startY = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.layout(startX, startY, startX + cellWidth, startY + cellHeight);
            // After the last column of a row, for example i = 4, 9 and so on with 5 columns, the
            // next child starts a new row at x = 0.
            if (i % mColumnCount == mColumnCount - 1) {
                startX = 0;
                startY += cellHeight + mRowSpace;
            } else {
                startX += cellWidth + mColumnSpace;
            }
        }

        Logger.d(TAG + " onLayout height:" + (b - t) + " ");
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        // Tag cells carry indices below the list size, so only the more cell matches here.
        if (position == mRelevantTags.size()) {
            // 点击"更多"图标
            if (mAddIconListener != null) {
                // With no more listener, a click on the more cell is dropped and not passed to the
                // item listener.
                mAddIconListener.onClick(view);
                return;
            }
        } else {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, view, this);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        view.getId();
        return false;
    }

    // 图片点击监听
    public interface OnItemClickListener {
        /**
         * position is an index into the list last passed to setTagsColor.
         */
        public void onItemClick(int position, View view, ViewGroup parent);
    }

}
