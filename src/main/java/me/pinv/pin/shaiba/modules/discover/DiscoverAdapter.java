/*
 * Feeds a list with one row per recommended tag: a colored tile labelled by the tag name, followed
 * by the thumbnails and descriptions of the tag's first three products. Row views are recycled
 * through a Holder kept in each view's tag. The adapter itself is the click listener for every
 * image. It routes by the object stored in the clicked view's tag: a String tag name opens that
 * tag's timeline, and an ArticleBrief opens the article detail screen.
 */
package me.pinv.pin.shaiba.modules.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.square.network.TagContent;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;

public class DiscoverAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<TagContent> mRecommendTags;

    public DiscoverAdapter(Context context, List<TagContent> recommendTags) {
        mContext = context;
        mRecommendTags = recommendTags;
    }

    /**
     * Only swaps the list reference; the list redraws after notifyDataSetChanged is called.
     */
    public void updateListData(List<TagContent> recommendTags) {
        mRecommendTags = recommendTags;
    }

    @Override
    public int getCount() {
        return mRecommendTags.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecommendTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        // A new row is inflated and its Holder created only when there is no recycled view.
        // Otherwise the cached Holder is reused, so every field below must be reset each time, or
        // a previous row's data would show.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_discover, parent, false);

            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder)convertView.getTag();
        }

        TagContent tagContent = mRecommendTags.get(position);

        holder.tagNameTextView.setText(tagContent.tagName);

        // color must be a string Color.parseColor accepts, such as "#FF8800"; anything else throws
        // IllegalArgumentException.
        holder.product1ImageView.setBackgroundColor(Color.parseColor(tagContent.color));
        // productList must hold at least three entries; indexes 0 to 2 fill image slots 2 to 4.
        ImageLoader.getInstance().displayImage(tagContent.productList.get(0).thumbnail, holder.product2ImageView,
                ImageLoaderContants.getTagImageOption(),
                ImageLoaderContants.getAnimateFirstListener());

        ImageLoader.getInstance().displayImage(tagContent.productList.get(1).thumbnail, holder.product3ImageView,
                ImageLoaderContants.getTagImageOption(),
                ImageLoaderContants.getAnimateFirstListener());

        ImageLoader.getInstance().displayImage(tagContent.productList.get(2).thumbnail, holder.product4ImageView,
                ImageLoaderContants.getTagImageOption(),
                ImageLoaderContants.getAnimateFirstListener());

        // The String tag here is how onClick tells the tile apart from the product images.
        holder.product1ImageView.setTag(tagContent.tagName);
        holder.product1ImageView.setOnClickListener(this);

        holder.product2ImageView.setTag(tagContent.productList.get(0));
        holder.product2ImageView.setOnClickListener(this);
        holder.product2TextView.setText(tagContent.productList.get(0).description);

        holder.product3ImageView.setTag(tagContent.productList.get(1));
        holder.product3ImageView.setOnClickListener(this);
        holder.product3TextView.setText(tagContent.productList.get(1).description);

        holder.product4ImageView.setTag(tagContent.productList.get(2));
        holder.product4ImageView.setOnClickListener(this);
        holder.product4TextView.setText(tagContent.productList.get(2).description);

        return convertView;
    }

    @Override
    public void onClick(View view) {

        Object tag = view.getTag();

        // getView sets only two kinds of tag, so anything that is not a String is treated as an
        // ArticleBrief.
        if (tag instanceof String) {
            Intent intent = new Intent(mContext, TagTimelineActivity.class);
            intent.putExtra("extra_tag", (String)tag);
            mContext.startActivity(intent);
        }
        else {
            TagContent.ArticleBrief articleBrief = (TagContent.ArticleBrief)tag;
            Intent intent = new Intent(mContext, ArticleDetailActivity.class);
            intent.putExtra("extra_product_id", articleBrief.productId);
            mContext.startActivity(intent);
        }
    }

    /**
     * Caches the row's view lookups so findViewById runs once per inflated row; slot 1 has no text
     * view because it shows the color tile.
     */
    static class Holder {
        public TextView tagNameTextView;
        public ImageView product1ImageView;
        public ImageView product2ImageView;
        public ImageView product3ImageView;
        public ImageView product4ImageView;
        public TextView product2TextView;
        public TextView product3TextView;
        public TextView product4TextView;

        Holder(View view) {
            tagNameTextView = (TextView) view.findViewById(R.id.text_tag_name);
            product1ImageView = (ImageView) view.findViewById(R.id.image_tag_product_1);
            product2ImageView = (ImageView) view.findViewById(R.id.image_tag_product_2);
            product3ImageView = (ImageView) view.findViewById(R.id.image_tag_product_3);
            product4ImageView = (ImageView) view.findViewById(R.id.image_tag_product_4);

            product2TextView = (TextView) view.findViewById(R.id.text_tag_product_2);
            product3TextView = (TextView) view.findViewById(R.id.text_tag_product_3);
            product4TextView = (TextView) view.findViewById(R.id.text_tag_product_4);
        }
    }
}
