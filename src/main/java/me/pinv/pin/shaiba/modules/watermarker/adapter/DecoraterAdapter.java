/*
 * Feeds a list of Decorater entries to an adapter view, building each row from a newly inflated
 * layout that shows the entry's asset icon and its name. The list is kept by reference, so later
 * edits to it show up on the next getCount or getView call.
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

import me.pinv.pin.shaiba.modules.watermarker.entity.Decorater;
import me.pinv.pin.shaiba.modules.watermarker.utils.AssetImageUtil;

public class DecoraterAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

    private List<Decorater> decoraters;

    public DecoraterAdapter(List<Decorater> decoraters) {
        this.decoraters = decoraters;
    }

    @Override
    public int getCount() {
        return decoraters.size();
    }

    @Override
    public Object getItem(int position) {
        return decoraters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Decorater item = decoraters.get(position);
        // attachToRoot is false so the adapter view, not the inflater, adds the row to the parent.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_decorater, parent,
                false);
        Bitmap image = null;
        // Both Decorater constructors set MIME_LOCAL, so the icon loads unless mime was changed
        // afterwards.
        if (item.mime == Decorater.MIME_LOCAL) {
            image = AssetImageUtil.getImageBitmap(parent.getContext(), item.icon);
            ImageView imageView = ((ImageView) itemView.findViewById(R.id.appgrid_image));
            imageView.setImageBitmap(image);
        }
        ((TextView) itemView.findViewById(R.id.appgrid_text)).setText(item.name);
        return itemView;
    }
}
