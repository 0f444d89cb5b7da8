/*
 * Shows every view an adapter gives as a horizontal, scrollable strip of items separated by gaps,
 * and reports item taps by index. setAdapter builds the whole strip at once inside one inner
 * LinearLayout. Each item view is tagged with its index, and onClick reads that tag back and
 * forwards it to the listener set by setOnItemClickListener.
 */
package me.pinv.pin.shaiba.modules.square.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import me.pinv.pin.utils.AppUtil;

public class GalleryLayout
    extends HorizontalScrollView
    implements View.OnClickListener {
  private final String TAG = getClass().getSimpleName();

  private LinearLayout mLinearLayout;

  private Context mContext;

  public GalleryLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * A HorizontalScrollView takes a single direct child, so all items go into this one horizontal
   * row.
   */
  private void init(Context context) {
    mContext = context;
    mLinearLayout = new LinearLayout(context);
    addView(mLinearLayout);
    mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
  }

  public void clearViews() {
    mLinearLayout.removeAllViews();
  }

  /**
   * Builds every view at once with no recycling, since convertView is always null. Gaps go only
   * between items, so 3 items give 5 children: item, gap, item, gap, item. A null adapter leaves
   * the strip empty.
   */
  public void setAdapter(BaseAdapter adapter) {
    mLinearLayout.removeAllViews();
    if (adapter != null) {
      for (int i = 0; i < adapter.getCount(); i++) {
        View view = adapter.getView(i, null, this);
        view.setTag(i);
        view.setOnClickListener(this);
        mLinearLayout.addView(view);
        if (i != adapter.getCount() - 1) {
          mLinearLayout.addView(createDividerView(), getDividerLayoutParam());
        }
      }
    }
  }

  private View createDividerView() {
    return new View(mContext);
  }

  private LinearLayout.LayoutParams getDividerLayoutParam() {
    // Gap is 5 dp wide and as tall as the row.
    return new LinearLayout.LayoutParams(AppUtil.dp2px(mContext, 5), ViewGroup.LayoutParams.MATCH_PARENT);
  }

  /**
   * Returns the inner row that holds the item and gap views.
   */
  public ViewGroup getRootView() {
    return mLinearLayout;
  }

  private OnItemClickListener mOnItemClickListener;

  public static interface OnItemClickListener {
    void onItemClick(int position, View view);
  }

  /**
   * Register a callback to be invoked when an item in this class has been
   * clicked.
   *
   * @param listener The callback that will be invoked.
   */
  public void setOnItemClickListener(OnItemClickListener listener) {
    mOnItemClickListener = listener;
  }

  @Override
  public void onClick(View v) {
    // Only item views carry this listener, and each was tagged with its Integer index in
    // setAdapter, so the cast matches.
    int position = (Integer) v.getTag();
    if (mOnItemClickListener != null) {
      mOnItemClickListener.onItemClick(position, v);
    }
  }
}
