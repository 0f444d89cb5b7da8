package me.pinv.pin.shaiba.modules.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag suggestions for the search box. getItem returns the tag text, which the fragment opens in
 * the tag timeline.
 */
public class DiscoverSearchAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mTags;

    public DiscoverSearchAdapter(Context context) {
        mContext = context;
        mTags = new ArrayList<String>();
    }

    /**
     * Replaces the suggestions; null clears them.
     */
    public void updateSearch(List<String> tags) {
        mTags.clear();
        if (tags != null) {
            mTags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Object getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_discover_search, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tagNameTextView.setText(mTags.get(position));
        return convertView;
    }

    static class Holder {
        public TextView tagNameTextView;

        Holder(View view) {
            tagNameTextView = (TextView) view.findViewById(R.id.text_tag_name);
        }
    }
}
