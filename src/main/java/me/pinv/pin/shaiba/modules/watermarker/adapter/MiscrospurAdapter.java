/*
 * Lists Miscrospur entries as rows of an asset image and a name, inflating a new row each time
 * getView is called. It reads straight from the list it was given, so the caller owns that list
 * and any edits made to it.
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

import me.pinv.pin.shaiba.modules.watermarker.entity.Miscrospur;
import me.pinv.pin.shaiba.modules.watermarker.utils.AssetImageUtil;

public class MiscrospurAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

    private List<Miscrospur> miscrospurs;

    public MiscrospurAdapter(List<Miscrospur> miscrospurs) {
        this.miscrospurs = miscrospurs;
    }

    @Override
    public int getCount() {
        return miscrospurs.size();
    }

    @Override
    public Object getItem(int position) {
        return miscrospurs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Miscrospur item = miscrospurs.get(position);
        // Uses the same row layout as FilterAdapter, so both depend on the appgrid_image and
        // appgrid_text ids.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_miscrospur, parent, false);

        // There is no mime check here, so every row loads an image, using the String assetPath as the
        // asset name.
        Bitmap image = AssetImageUtil.getImageBitmap(parent.getContext(), item.assetPath);
        ImageView imageView = ((ImageView) itemView.findViewById(R.id.appgrid_image));

        // No scale type is set here, so the image view keeps the one the layout defines.
        imageView.setImageBitmap(image);

        ((TextView) itemView.findViewById(R.id.appgrid_text)).setText(item.name);

        return itemView;
    }
}
