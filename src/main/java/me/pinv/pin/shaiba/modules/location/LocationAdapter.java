package me.pinv.pin.shaiba.modules.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

/**
 * Rows of areas (province, city or district), each showing the area's name. getItem returns the
 * Area, which the location screens pass on.
 */
public class LocationAdapter extends BaseAdapter {

    private Context mContext;
    private List<Area> mAreas;

    public LocationAdapter(Context context, List<Area> areas) {
        mContext = context;
        mAreas = areas;
    }

    @Override
    public int getCount() {
        return mAreas == null ? 0 : mAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return mAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_location, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Area area = mAreas.get(position);
        holder.nameTextView.setText(area.name);
        return convertView;
    }

    static class Holder {
        public TextView nameTextView;

        Holder(View view) {
            nameTextView = (TextView) view.findViewById(R.id.listitem_text);
        }
    }
}
