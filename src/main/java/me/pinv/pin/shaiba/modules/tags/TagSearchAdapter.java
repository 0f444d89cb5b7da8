package me.pinv.pin.shaiba.modules.tags;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.network.main.Tag;

/**
 * Tags suggested while the user types one. getItem returns the tag's name (a String), which
 * AddTagsFragment puts into the input.
 */
public class TagSearchAdapter extends BaseAdapter {

    private AddTagsFragment mBaseFragment;
    private List<Tag> mTags;

    public TagSearchAdapter(AddTagsFragment baseFragment, List<Tag> tags) {
        mBaseFragment = baseFragment;
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags == null ? 0 : mTags.size();
    }

    @Override
    public Object getItem(int position) {
        return mTags.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tag_search, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tagNameTextView.setText(mTags.get(position).name);
        return convertView;
    }

    static class Holder {
        public TextView tagNameTextView;

        Holder(View view) {
            tagNameTextView = (TextView) view.findViewById(R.id.text_tag_name);
        }
    }
}
