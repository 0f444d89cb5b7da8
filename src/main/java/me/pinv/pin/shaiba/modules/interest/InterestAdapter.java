/*
 * Lays out a flat list of interest cells as rows of three tiles in a list view and tracks which
 * cells the user has checked. Checked state is kept as a set of flat list indices rather than row
 * positions, so it survives row recycling. Each tile stores its flat index as its view tag. A tile
 * click toggles that index, redraws all rows through notifyDataSetChanged and reports the new
 * checked count back to the owning fragment.
 */
package me.pinv.pin.shaiba.modules.interest;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Set;

import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.support.log.Logger;

public class InterestAdapter extends BaseAdapter implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    private InterestFragment mInterestFragment;

    private LayoutInflater mLayoutInflater;

    /**
     * Backing list shared with the fragment, which reads the same list to map checked indices back
     * to cells.
     */
    private List<InterestCell> mInterestEntitys;

    /**
     * Flat indices into mInterestEntitys of the checked cells; being a set, it holds each index at
     * most once.
     */
    private Set<Integer> mCheckedPositions;

    private DisplayImageOptions mDisplayImageOptions;

    public InterestAdapter(InterestFragment interestFragment,
                           List<InterestCell> interestEntitys) {
        mLayoutInflater = LayoutInflater.from(interestFragment.getActivity());
        mInterestEntitys = interestEntitys;
        mInterestFragment = interestFragment;
        mCheckedPositions = Sets.newHashSet();
        mDisplayImageOptions = ImageLoaderContants.getInterestTagImageOption();
    }

    /**
     * Rounds up to whole rows: 7 cells give 7 / 3 = 2 plus 1 for the remainder, so 3 rows, and the
     * last row holds one tile.
     */
    @Override
    public int getCount() {
        int cellCount = mInterestEntitys.size();
        Logger.d(TAG + " getCount cellCount:" + cellCount);
        // each row shows three cells
        return cellCount % 3 == 0 ? cellCount / 3 : cellCount / 3 + 1;
    }

    @Override
    public Object getItem(int position) {
        // A row does not map to a single item, so no item is returned; getView reads
        // mInterestEntitys directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logger.d("CellAdapter getView " + position + " " + convertView);

        ViewHolder holder;

        // Only new rows are inflated and have their children looked up; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_interest, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row r covers flat indices 3r, 3r+1 and 3r+2; with 7 cells, row 2 covers 6, 7 and 8, and
        // only 6 exists.
        int firstItemPos = position * 3;

        // Any row below getCount has at least one cell, so this slot has no hiding branch.
        if (firstItemPos < mInterestEntitys.size()) {
            InterestCell cellEntity = mInterestEntitys.get(firstItemPos);
            holder.view0.setVisibility(View.VISIBLE);
            // The tag carries the flat index that the shared click listener toggles. It is reset
            // on every bind because recycled tiles keep their old tags.
            holder.view0.setTag(firstItemPos);
            holder.view0.setOnClickListener(listener);
            // The icon is recomputed from the set on each bind, so a recycled tile never shows
            // another cell's checked state.
            setCheckViewStatus(holder.checkView0, firstItemPos);
            holder.textView0.setText(cellEntity.name);

            assignImageView(holder.imageView0, cellEntity);
        }

        int secondItemPos = position * 3 + 1;

        if (secondItemPos < mInterestEntitys.size()) {
            InterestCell cellEntity = mInterestEntitys.get(secondItemPos);
            // Set visible again because a recycled row may have had this slot hidden while it
            // showed the last, partial row.
            holder.view1.setVisibility(View.VISIBLE);
            holder.view1.setTag(secondItemPos);
            holder.view1.setOnClickListener(listener);
            setCheckViewStatus(holder.checkView1, secondItemPos);
            holder.textView1.setText(cellEntity.name);

            assignImageView(holder.imageView1, cellEntity);
        } else {
            // INVISIBLE rather than GONE keeps the slot's space in the row layout.
            holder.view1.setVisibility(View.INVISIBLE);
        }

        int thirdItemPos = position * 3 + 2;

        if (thirdItemPos < mInterestEntitys.size()) {
            InterestCell cellEntity = mInterestEntitys.get(thirdItemPos);
            holder.view2.setVisibility(View.VISIBLE);
            holder.view2.setTag(thirdItemPos);
            holder.view2.setOnClickListener(listener);
            setCheckViewStatus(holder.checkView2, thirdItemPos);
            holder.textView2.setText(cellEntity.name);

            assignImageView(holder.imageView2, cellEntity);
        } else {
            holder.view2.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Returns the live set rather than a copy; the fragment iterates it to build the upload
     * string.
     */
    public Set<Integer> getCheckPositions() {
        return mCheckedPositions;
    }

    /**
     * Caches the twelve child views of a three-tile row, found once per inflated row by their
     * per-slot ids.
     */
    class ViewHolder {

        View view0;
        ImageView imageView0;
        ImageView checkView0;
        TextView textView0;

        View view1;
        ImageView imageView1;
        ImageView checkView1;
        TextView textView1;

        View view2;
        ImageView imageView2;
        ImageView checkView2;
        TextView textView2;

        public ViewHolder(View view) {
            view0 = view.findViewById(R.id.layout_item_0);
            imageView0 = (ImageView) view.findViewById(R.id.image_item_0);
            checkView0 = (ImageView) view.findViewById(R.id.check_item_0);
            textView0 = (TextView) view.findViewById(R.id.text_item_0);

            view1 = view.findViewById(R.id.layout_item_1);
            imageView1 = (ImageView) view.findViewById(R.id.image_item_1);
            checkView1 = (ImageView) view.findViewById(R.id.check_item_1);
            textView1 = (TextView) view.findViewById(R.id.text_item_1);

            view2 = view.findViewById(R.id.layout_item_2);
            imageView2 = (ImageView) view.findViewById(R.id.image_item_2);
            checkView2 = (ImageView) view.findViewById(R.id.check_item_2);
            textView2 = (TextView) view.findViewById(R.id.text_item_2);
        }

    }

    /**
     * Shared by all tiles; the clicked view's integer tag is the flat cell index set in getView.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Logger.d(TAG + " onClick position:" + position);

            if (mCheckedPositions.contains(position)) {
                mCheckedPositions.remove(position);
            } else {
                mCheckedPositions.add(position);
            }

            // Refreshes the visible rows so the toggled tile's check icon is redrawn.
            notifyDataSetChanged();
            // Passes the count after the toggle: checking a fifth cell reports 5, which enables
            // the next step in the fragment.
            mInterestFragment.onCellItemClick(position, mCheckedPositions.size());
        }
    };

    private void assignViewValues() {
    }

    private void setCheckViewStatus(ImageView view, int position) {
        if (mCheckedPositions.contains(position)) {
            view.setImageResource(R.drawable.ic_interest_check_p);
        } else {
            view.setImageResource(R.drawable.ic_interest_check_n);
        }
    }

    /**
     * An empty or null color falls back to white. A non-empty value must be a string
     * Color.parseColor accepts, such as #rrggbb, or it throws IllegalArgumentException.
     */
    private void assignImageView(ImageView imageView, InterestCell cellEntity) {
        if (TextUtils.isEmpty(cellEntity.color)) {
            imageView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            imageView.setBackgroundColor(Color.parseColor(cellEntity.color));
        }
    }

    @Override
    public void onClick(View v) {
        v.getTag();
    }

}
