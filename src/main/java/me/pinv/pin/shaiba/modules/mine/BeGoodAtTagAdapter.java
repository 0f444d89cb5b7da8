/*
 * Feeds a ListView one row per InterestCell, showing the cell's name and filling a swatch with its
 * colour. Rows are recycled through a ViewHolder kept in each row's tag, so child lookups happen
 * once per inflated row.
 */
package me.pinv.pin.shaiba.modules.mine;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.shaiba.modules.interest.InterestCell;
import me.pinv.pin.support.log.Logger;

public class BeGoodAtTagAdapter extends BaseAdapter implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private List<InterestCell> mInterestEntitys;
    private LayoutInflater mLayoutInflater;

    /**
     * The list is kept by reference, not copied, so getCount and getView always read the caller's
     * current list.
     */
    public BeGoodAtTagAdapter(Context context, List<InterestCell> products) {
        mLayoutInflater = LayoutInflater.from(context);
        mInterestEntitys = products;
    }

    @Override
    public int getCount() {
        return mInterestEntitys.size();
    }

    @Override
    public InterestCell getItem(int position) {
        return mInterestEntitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d("CellAdapter getView " + position + " " + convertView);

        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its holder is stored as the tag
        // so the else branch can reuse the views it already looked up.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_goodat_tag, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        InterestCell InterestCell = mInterestEntitys.get(position);
        holder.textView0.setText(InterestCell.name);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one missing its leading '#', so each cell's color must be a valid colour string.
        holder.imageView0.setBackgroundColor(Color.parseColor(InterestCell.color));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        v.getTag();
    }

    class ViewHolder {
        View view0;
        ImageView imageView0;
        TextView textView0;


        /**
         * Looks up the row container, swatch and label once, when the row is first inflated.
         */
        public ViewHolder(View view) {
            view0 = view.findViewById(R.id.layout_item_0);

            imageView0 = (ImageView) view.findViewById(R.id.image_item_0);
            textView0 = (TextView) view.findViewById(R.id.text_item_0);
        }
    }
}
