/*
 * Builds a two-row grid of tag tiles from a single tile layout holding an image and a label, then
 * fills the tiles from a list of discover items. During construction, init sets the default
 * spacing and column count and creates both rows at once. Each tile's slot number (0 to 2 ×
 * columns − 1) is stored both as its view tag and as its key in the holder map, so data binding
 * and click reporting share one numbering. updateDiscoverItems binds item i to slot i, hides the
 * remaining slots up to the max image count, and collapses the second row when the items fit in
 * the first. Clicks on visible tiles are passed with their slot number to an optional listener.
 */
package me.pinv.pin.shaiba.modules.discover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Map;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.discover.network.DiscoverItem;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.CoordinateUtils;

/**
 * 发现 CrowdsTag 布局
 */
public class DiscoverTagCrowdsLayout extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Both default values are applied once in init, before the rows are built.
     */
    private final int DEFAULT_COLUMN_COUNT = 4;
    private final int DEFAULT_SPACE_DP = 5;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Maps a slot number to its tile's cached views. Slots 0 to columns − 1 are in the top row,
     * and the rest are in the bottom row.
     */
    private Map<Integer, ViewHolder> mChildViewsMap;
    /**
     * Holds its own copy of the last list passed to updateDiscoverItems; the caller's list object
     * is not kept.
     */
    private List<DiscoverItem> mDiscoverItems;

    // 水平间距
    private int mColumnSpace;
    // 垂直间距
    private int mRowSpace;
    // 列数
    private int mColumnCount;
    // 上下两行的LinearLayout
    private LinearLayout mTopLayerLayout;
    private LinearLayout mBottomLayerLayout;

    // 最多显示图片数量
    private int mMaxImageCount;

    // 自定义条目点击事件
    private OnItemClickListener mOnItemClickListener;

    public DiscoverTagCrowdsLayout(Context context) {
        super(context);
        init(context);
    }

    public DiscoverTagCrowdsLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Orientation is set to vertical so that the two row layouts stack. dynamicGenerateViews runs
     * last because getDefaultLP and getBottomLayoutLP read the spacing and column count assigned
     * just above.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        mLayoutInflater = LayoutInflater.from(context);
        mChildViewsMap = Maps.newHashMap();
        mDiscoverItems = Lists.newArrayList();

        // 默认间距5dp
        mColumnSpace = CoordinateUtils.dp2px(mContext, DEFAULT_SPACE_DP);
        mRowSpace = CoordinateUtils.dp2px(mContext, DEFAULT_SPACE_DP);
        mColumnCount = DEFAULT_COLUMN_COUNT;

        dynamicGenerateViews();
    }

    /**
     * The column count is read only while the rows are being built in init. Tiles that already
     * exist stay at the count that was in effect then.
     */
    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    /**
     * The argument is in dp and is converted to pixels here, the same way as the 5dp default.
     */
    public void setColumnSpace(int columnSpaceDiu) {
        mColumnSpace = CoordinateUtils.dp2px(mContext, columnSpaceDiu);
    }

    public void setRowSpace(int rowSpace) {
        mRowSpace = CoordinateUtils.dp2px(mContext, rowSpace);
    }

    /**
     * This bounds the hiding loop in updateDiscoverItems. With the default of zero, no slot is
     * hidden.
     */
    public void setMaxImageCount(int maxImageCount) {
        mMaxImageCount = maxImageCount;
    }

    public void setDiscoverItems(List<DiscoverItem> discoverItemList) {
        updateDiscoverItems(discoverItemList);
    }

    /**
     * Every index of the list must have a holder, so the list size must stay below 2 × columns.
     * For example, with 4 columns and 6 items, slots 0–5 are bound. If the max image count is 8,
     * slots 6–7 become invisible. The bottom row stays visible because 6 > 4.
     */
    public void updateDiscoverItems(List<DiscoverItem> discoverItemList) {
        mDiscoverItems.clear();
        mDiscoverItems.addAll(discoverItemList);

        // 更新数据
        for (int i = 0; i < discoverItemList.size(); i++) {
            DiscoverItem item = discoverItemList.get(i);
            ViewHolder itemViewHolder = mChildViewsMap.get(i);
            itemViewHolder.layout.setVisibility(VISIBLE);
            itemViewHolder.textView.setText(item.name);
            ImageLoader.getInstance().displayImage(item.backgroundUrl, itemViewHolder.imageView,
                    ImageLoaderContants.getTagImageOption(), ImageLoaderContants.getAnimateFirstListener());
        }

        // 设置不显示的隐藏
        for (int i = discoverItemList.size(); i < mMaxImageCount; i++) {
            ViewHolder itemViewHolder = mChildViewsMap.get(i);
            // Invisible rather than gone, so that the unused slots keep their weighted width and
            // the visible tiles do not stretch.
            itemViewHolder.layout.setVisibility(INVISIBLE);
        }

        // 若不够显示第二行则隐藏第二行
        mBottomLayerLayout.setVisibility(discoverItemList.size() <= mColumnCount ? GONE : VISIBLE);
    }

    // 动态生成View
    private void dynamicGenerateViews() {
        Logger.d(TAG + " dynamicGenerateViews ----");
        mTopLayerLayout = new LinearLayout(mContext);
        mTopLayerLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mColumnCount; i++) {
            View viewItem = mLayoutInflater.inflate(R.layout.layout_discover_tag_item, null);
            // The tag is the slot number that onClick reads back as the position.
            viewItem.setTag(i);
            viewItem.setOnClickListener(this);
            ViewHolder viewHolder = new ViewHolder(viewItem);
            mChildViewsMap.put(i, viewHolder);
            mTopLayerLayout.addView(viewItem, getDefaultLP(i));
        }
        addView(mTopLayerLayout);

        mBottomLayerLayout = new LinearLayout(mContext);
        mBottomLayerLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mColumnCount; i++) {
            View viewItem = mLayoutInflater.inflate(R.layout.layout_discover_tag_item, null);
            // Bottom-row slots are offset by the column count, so with 4 columns they are 4–7.
            viewItem.setTag(mColumnCount + i);
            viewItem.setOnClickListener(this);
            ViewHolder viewHolder = new ViewHolder(viewItem);
            mChildViewsMap.put(mColumnCount + i, viewHolder);
            // Layout params use the in-row index i, so the last column gets its right margin in
            // both rows.
            mBottomLayerLayout.addView(viewItem, getDefaultLP(i));
        }
        addView(mBottomLayerLayout, getBottomLayoutLP());
    }

    // 每列左侧留间距，最后一列右侧也留间距
    private LayoutParams getDefaultLP(int i) {
        // A width of 0 with weight 1 makes all columns share the row width equally. With 4 columns
        // there are five gaps of mColumnSpace: four left margins plus one right margin on the last
        // column.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        if (i == mColumnCount - 1) {
            lp.rightMargin = mColumnSpace;
        }
        lp.leftMargin = mColumnSpace;
        return lp;
    }

    // 第二行上下面距离
    private LayoutParams getBottomLayoutLP() {
        // The top margin puts mRowSpace between the two rows. The top row is added without params.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = mRowSpace;
        return lp;
    }

    private static class ViewHolder {
        public View layout;
        public ImageView imageView;
        public TextView textView;

        private ViewHolder(View layout) {
            this.layout = layout;
            this.imageView = (ImageView) layout.findViewById(R.id.image_item);
            this.textView = (TextView) layout.findViewById(R.id.text_item);
        }
    }

    @Override
    public void onClick(View v) {
        // Only visible tiles report a click, so slots that were set invisible as unused never
        // reach the listener.
        if (v.getVisibility() == VISIBLE) {
            int position = (Integer) v.getTag();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, v, this);
            }
        }
    }

    // 回调处理条目点击事件
    public interface OnItemClickListener {
        /**
         * @param position item位置
         * @param view     item布局
         * @param parent   parent布局
         */
        void onItemClick(int position, View view, ViewGroup parent);
    }

    /**
     * 设置条目点击事件监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
