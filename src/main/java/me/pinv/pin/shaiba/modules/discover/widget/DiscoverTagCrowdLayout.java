/*
 * Grid container that shows one square tile per discover item; each tile is inflated with the
 * item's name and a color swatch. setDiscoverItems copies the list, rebuilds every child and
 * requests a new layout. onMeasure and onLayout both work out the cell size from the width, the
 * column count and the column spacing. Tiles are placed left to right and wrap to a new row after
 * every mColumnCount tiles. Each tile's tag holds its list index, and onClick passes that index to
 * the item listener.
 */
package me.pinv.pin.shaiba.modules.discover.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.shaiba.modules.discover.network.DiscoverItem;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.CoordinateUtils;

public class DiscoverTagCrowdLayout extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {

    private final String TAG = getClass().getSimpleName();
    private final int DEFAULT_COLUMN_COUNT = 5;
    private final int DEFAULT_SPACE_DP = 5;
    private Context mContext;
    private int mMaxImageCount;
    private int mColumnCount;
    private int mColumnSpace;
    private int mRowSpace;
    private List<DiscoverItem> mDiscoveryItems;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mLayoutInflater;

    public DiscoverTagCrowdLayout(Context context) {
        super(context);
        init(context);
    }

    public DiscoverTagCrowdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscoverTagCrowdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Spacing is stored in pixels; the setters below take dp and convert it the same way.
        mColumnSpace = CoordinateUtils.dp2px(mContext, DEFAULT_SPACE_DP);
        mRowSpace = CoordinateUtils.dp2px(mContext, DEFAULT_SPACE_DP);
        mColumnCount = DEFAULT_COLUMN_COUNT;

        mDiscoveryItems = Lists.newArrayList();
    }

    /**
     * Must be greater than zero, because onMeasure and onLayout divide by the column count.
     */
    public void setColumnCount(int count) {
        mColumnCount = count;
    }

    public void setColumnSpace(int dp) {
        mColumnSpace = CoordinateUtils.dp2px(mContext, dp);
    }

    public void setRowSpace(int dp) {
        mRowSpace = CoordinateUtils.dp2px(mContext, dp);
    }

    public void setMaxImageCount(int count) {
        mMaxImageCount = count;
    }

    public void setDiscoverItems(List<DiscoverItem> images) {
        // Copies the entries into this layout's own list, so later changes to the caller's list do
        // not affect it; a null argument throws.
        mDiscoveryItems.clear();
        mDiscoveryItems.addAll(images);
        generateViews();
        requestLayout();
    }

    public void updateDiscoverItems(List<DiscoverItem> images) {
        setDiscoverItems(images);
    }

    private void generateViews() {
        removeAllViews();
        for (int i = 0; i < mDiscoveryItems.size(); i++) {
            addView(buildColorTextView(i, mDiscoveryItems.get(i)));
        }
    }

    private View buildColorTextView(int id, DiscoverItem discoverItem) {
        // The tile is inflated without a parent, and its size comes from the exact measure specs
        // set in onMeasure.
        View view = mLayoutInflater.inflate(R.layout.layout_discover_tag_item, null);
        TextView textView = (TextView) view.findViewById(R.id.text_item);
        textView.setText(discoverItem.name);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
        // The color must be a string Color.parseColor accepts, such as "#RRGGBB"; anything else
        // throws while the views are being built.
        imageView.setBackgroundColor(Color.parseColor(discoverItem.color));

        // The tag stores the tile's list index, which onClick reads back as an Integer.
        view.setTag(id);
        view.setOnLongClickListener(this);
        view.setOnClickListener(this);
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Ceiling division of the tile count by the column count; for example, 7 tiles in 5
        // columns gives 1 + 1 = 2 rows.
        int lines = getChildCount() / mColumnCount + (getChildCount() % mColumnCount == 0 ? 0 : 1);
        // Cell side is the width left after the gaps, split evenly; for example, width 1080, 5
        // columns and 15 px spacing give (1080 - 60) / 5 = 204.
        int imgGap = (width - (mColumnCount - 1) * mColumnSpace) / mColumnCount;
        // Rows plus the gaps between them; with the numbers above, 2 * 204 + 15 = 423.
        int height = lines * imgGap + (lines - 1) * mRowSpace;
        Logger.d(TAG + " onMeasure width:" + width + " height:" + height + " cellWidth:" + imgGap);

        for (int i = 0; i < getChildCount(); i++) {
            View imageView = getChildAt(i);
            imageView.measure(MeasureSpec.makeMeasureSpec(imgGap, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imgGap, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Recomputed from the actual layout width, so tiles fit the bounds the parent really
        // assigned.
        int imgGap = (width - (mColumnCount - 1) * mColumnSpace) / mColumnCount;
        Logger.d(TAG + " onLayout cellWidth:" + imgGap);
        int cl = 0;
        int ct = 0, cw = imgGap, ch = imgGap;
        for (int i = 0; i < getChildCount(); i++) {
            View image = getChildAt(i);
            image.layout(cl, ct, cl + cw, ct + ch);
            // After the last column, for example i = 4 with 5 columns, x goes back to 0 and y
            // moves down one cell plus the row spacing.
            if (i % mColumnCount != mColumnCount - 1) {
                cl = cl + cw + mColumnSpace;
            } else {
                cl = 0;
                ct = ct + ch + mRowSpace;
            }
        }
        Logger.d(TAG + " onLayout height:" + (b - t) + " ");
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, v, DiscoverTagCrowdLayout.this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        // Returns false, so a long press is not consumed and a normal click can still follow.
        return false;
    }

    /**
     * Receives the tile's list index, the tile view and this layout.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, View view, ViewGroup parent);
    }
}
