/*
 * Lays out interest cells three per ListView row. Each row holds three slots, and each slot shows
 * a cell's name and its image or color. getCount and getView map a row index to cell indices
 * 3*row, 3*row+1 and 3*row+2. Slots past the end of the list are hidden. Rows are recycled through
 * a ViewHolder kept in the row's tag. A set of checked positions is toggled by the listener field.
 */
package me.pinv.pin.shaiba.modules.subscribe;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Set;

import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.interest.InterestCell;
import me.pinv.pin.support.log.Logger;

public class TagSubscribeAdapter extends BaseAdapter implements View.OnClickListener {
  private final String TAG = getClass().getSimpleName();

  private TagSubscribeFragment mInterestFragment;

  private LayoutInflater mLayoutInflater;

  private List<InterestCell> mInterestEntitys;

  /**
   * Positions toggled by the listener field at the bottom of the class.
   */
  private Set<Integer> mCheckedPositions;

  private DisplayImageOptions mDisplayImageOptions;

  public TagSubscribeAdapter(TagSubscribeFragment interestFragment, List<InterestCell> cellEntitys) {
    this.mLayoutInflater = LayoutInflater.from(interestFragment.getActivity());
    this.mInterestEntitys = cellEntitys;
    this.mInterestFragment = interestFragment;
    mCheckedPositions = Sets.newHashSet();
    mDisplayImageOptions = ImageLoaderContants.getInterestTagImageOption();
  }

  @Override
  public int getCount() {
    int cellCount = mInterestEntitys.size();
    Logger.d(TAG + " getCount cellCount:" + cellCount);
    // Ceiling of cells/3. For example, 7 cells give 7 % 3 = 1, so 2 + 1 = 3 rows, and 0 cells give
    // 0 rows.
    return cellCount % 3 == 0 ? cellCount / 3 : cellCount / 3 + 1;
  }

  @Override
  public Object getItem(int position) {
    // A row spans up to three cells, so no single item is returned.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Logger.d("CellAdapter getView " + position + " " + convertView);
    ViewHolder holder;
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(R.layout.list_item_tag_subscribe, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Row 2 covers cells 6, 7 and 8. Slot 0 needs no else branch: for any row below the ceiling of
    // n/3, 3*row is at most 3*(ceil(n/3)-1), which is less than n.
    int firstItemPos = position * 3;
    if (firstItemPos < mInterestEntitys.size()) {
      InterestCell cellEntity = mInterestEntitys.get(firstItemPos);
      holder.view0.setVisibility(View.VISIBLE);
      // The slot's image is tagged with its cell object, not with an index.
      holder.imageView0.setTag(cellEntity);
      holder.imageView0.setOnClickListener(this);
      holder.textView0.setText(cellEntity.name);
      assignImageView(holder.imageView0, cellEntity);
    }

    // A recycled row may have had this slot hidden earlier, so the visible branch must set it
    // visible again.
    int secondItemPos = position * 3 + 1;
    if (secondItemPos < mInterestEntitys.size()) {
      InterestCell cellEntity = mInterestEntitys.get(secondItemPos);
      holder.view1.setVisibility(View.VISIBLE);
      holder.imageView1.setTag(cellEntity);
      holder.imageView1.setOnClickListener(this);
      holder.textView1.setText(cellEntity.name);
      assignImageView(holder.imageView1, cellEntity);
    } else {
      // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining slots stay in
      // their columns.
      holder.view1.setVisibility(View.INVISIBLE);
    }

    int thirdItemPos = position * 3 + 2;
    if (thirdItemPos < mInterestEntitys.size()) {
      InterestCell cellEntity = mInterestEntitys.get(thirdItemPos);
      holder.view2.setVisibility(View.VISIBLE);
      holder.imageView2.setTag(cellEntity);
      holder.imageView2.setOnClickListener(this);
      holder.textView2.setText(cellEntity.name);
      assignImageView(holder.imageView2, cellEntity);
    } else {
      holder.view2.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  /**
   * With no URL, the loader still gets a null URI, so it handles this image view as an empty URI
   * as set in the options. The background then uses the cell's color, or white when the color is
   * empty. With a URL, the image is loaded over a white background.
   */
  private void assignImageView(ImageView imageView, InterestCell cellEntity) {
    if (TextUtils.isEmpty(cellEntity.interestUrl)) {
      ImageLoader.getInstance().displayImage(null, imageView, mDisplayImageOptions, ImageLoaderContants.getAnimateFirstListener());
      if (TextUtils.isEmpty(cellEntity.color))
        imageView.setBackgroundColor(Color.parseColor("#ffffff"));
      else
        imageView.setBackgroundColor(Color.parseColor(cellEntity.color));
    } else {
      ImageLoader.getInstance().displayImage(cellEntity.interestUrl, imageView,
          mDisplayImageOptions, ImageLoaderContants.getAnimateFirstListener());
      imageView.setBackgroundColor(Color.parseColor("#ffffff"));
    }
  }

  @Override
  public void onClick(View v) {
    v.getTag();
  }

  /**
   * Holds the layout, image and text views for the three slots, which use ids suffixed 0, 1 and 2.
   */
  class ViewHolder {
    View view0;

    ImageView imageView0;

    TextView textView0;

    View view1;

    ImageView imageView1;

    TextView textView1;

    View view2;

    ImageView imageView2;

    TextView textView2;

    public ViewHolder(View itemView) {
      view0 = itemView.findViewById(R.id.layout_item_0);
      imageView0 = (ImageView) itemView.findViewById(R.id.image_item_0);
      textView0 = (TextView) itemView.findViewById(R.id.text_item_0);
      view1 = itemView.findViewById(R.id.layout_item_1);
      imageView1 = (ImageView) itemView.findViewById(R.id.image_item_1);
      textView1 = (TextView) itemView.findViewById(R.id.text_item_1);
      view2 = itemView.findViewById(R.id.layout_item_2);
      imageView2 = (ImageView) itemView.findViewById(R.id.image_item_2);
      textView2 = (TextView) itemView.findViewById(R.id.text_item_2);
    }

  }

  /**
   * Reads an Integer tag from the clicked view, toggles that position in the checked set, then
   * redraws all rows through notifyDataSetChanged.
   */
  private View.OnClickListener listener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int position = (Integer) v.getTag();
      Logger.d(TAG + " onClick position:" + position);
      if (mCheckedPositions.contains(position)) {
        mCheckedPositions.remove(position);
      } else {
        mCheckedPositions.add(position);
      }
      notifyDataSetChanged();
    }
  };
}
