/*
 * Presents Watermarker entries as rows of an icon and a name, inflating a list_item_imagefilter
 * row anew for each position. Local entries get their icon loaded from assets by the icon string
 * and scaled according to their position. Remote entries only get their name, leaving the image as
 * the layout defines it.
 */
package me.pinv.pin.shaiba.modules.watermarker.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker;
import me.pinv.pin.shaiba.modules.watermarker.utils.AssetImageUtil;

public class WaterMarkerAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

    private List<Watermarker> watermarkerList;

    public WaterMarkerAdapter(List<Watermarker> list) {
        watermarkerList = list;
    }

    @Override
    public int getCount() {
        return watermarkerList.size();
    }

    @Override
    public Object getItem(int position) {
        return watermarkerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Watermarker watermarker = watermarkerList.get(position);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_imagefilter, parent, false);

        // The Holder only gathers the two child views for this call; it is not stored on the row,
        // so it is rebuilt every time.
        Holder holder = new Holder(itemView);
        if (watermarker.mime == Watermarker.MIME_LOCAL) {
            // Position 0 is centred without being enlarged, while the others are scaled up or down
            // to fit and keep their proportions.
            if(position == 0) {
                holder.imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
            } else {
                holder.imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            }
            Bitmap image = AssetImageUtil.getImageBitmap(parent.getContext(), watermarker.icon);
            holder.imageView.setImageBitmap(image);
        }
        holder.textView.setText(watermarker.name);
        return itemView;
    }

    /**
     * Looks up the image and text views of one row by id.
     */
    static class Holder{
        public ImageView imageView;
        public TextView textView;

        public Holder(View itemView) {
            imageView = ((ImageView) itemView.findViewById(R.id.appgrid_image));
            textView = ((TextView) itemView.findViewById(R.id.appgrid_text));
        }
    }
}
