/*
 * Shows FilterHolder entries as rows of a drawable preview and a label, inflating a new row for
 * every position. The preview comes from getResid, not from the holder's filtered bitmap.
 */
package me.pinv.pin.shaiba.modules.watermarker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.shaiba.modules.watermarker.entity.FilterHolder;

public class FilterAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

    private List<FilterHolder> mFilterHolders;

    public FilterAdapter(List<FilterHolder> list) {
        mFilterHolders = list;
    }

    @Override
    public int getCount() {
        return mFilterHolders.size();
    }

    @Override
    public Object getItem(int i) {
        return mFilterHolders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FilterHolder item = mFilterHolders.get(i);
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_miscrospur, viewGroup, false);

        ImageView imageView = ((ImageView) itemView.findViewById(R.id.appgrid_image));

        // A holder built with the Bitmap constructor keeps mResid at its default of 0.
        imageView.setImageResource(item.getResid());

        ((TextView) itemView.findViewById(R.id.appgrid_text)).setText(item.getLabel());

        // The first row is scaled to fit inside the image view while keeping its proportions, and
        // every other row is stretched to fill the view exactly.
        if(i == 0) {
            imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        } else {
            imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        }

        return itemView;
    }
}
