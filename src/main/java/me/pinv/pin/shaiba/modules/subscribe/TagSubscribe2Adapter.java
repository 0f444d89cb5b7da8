/*
 * Adapts a list of interest cells to a ListView with one row per cell, showing its name over a
 * solid color. Rows are recycled through a ViewHolder stored in each row's tag. The owning
 * fragment reads cells back through getItem when a row is tapped.
 */
package me.pinv.pin.shaiba.modules.subscribe;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.interest.InterestCell;
import me.pinv.pin.support.log.Logger;

public class TagSubscribe2Adapter extends BaseAdapter implements View.OnClickListener {
  private final String TAG = getClass().getSimpleName();

  private TagSubscribeFragment mInterestFragment;

  private LayoutInflater mLayoutInflater;

  private List<InterestCell> mInterestEntitys;

  private DisplayImageOptions mDisplayImageOptions;

  public TagSubscribe2Adapter(TagSubscribeFragment interestFragment, List<InterestCell> cellEntitys) {
    this.mLayoutInflater = LayoutInflater.from(interestFragment.getActivity());
    this.mInterestEntitys = cellEntitys;
    this.mInterestFragment = interestFragment;
    mDisplayImageOptions = ImageLoaderContants.getInterestTagImageOption();
  }

  @Override
  public int getCount() {
    return mInterestEntitys.size();
  }

  @Override
  public InterestCell getItem(int position) {
    // Returns InterestCell rather than Object, so callers can read the cell without a cast.
    return mInterestEntitys.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }


  /**
   * The ViewHolder stored in the recycled row's tag saves repeating the findViewById lookups for
   * rows that are reused.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Logger.d("CellAdapter getView " + position + " " + convertView);
    ViewHolder holder;
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(R.layout.list_item_tag_subscribe2, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    InterestCell cellEntity = mInterestEntitys.get(position);
    holder.textView0.setText(cellEntity.name);
    // The cell's color must be a string Color.parseColor accepts, such as #RRGGBB. Otherwise the
    // call throws and the row is not built.
    holder.imageView0.setBackgroundColor(Color.parseColor(cellEntity.color));
    return convertView;
  }

  @Override
  public void onClick(View v) {
    v.getTag();
  }

  /**
   * Caches the slot-0 views found by id in one inflated row.
   */
  class ViewHolder {
    View view0;

    ImageView imageView0;

    TextView textView0;

    public ViewHolder(View itemView) {
      view0 = itemView.findViewById(R.id.layout_item_0);
      imageView0 = (ImageView) itemView.findViewById(R.id.image_item_0);
      textView0 = (TextView) itemView.findViewById(R.id.text_item_0);
    }

  }
}
