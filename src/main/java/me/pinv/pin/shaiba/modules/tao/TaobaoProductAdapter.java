/*
 * Binds a list of Purchase records to list rows that show a product picture, price, title, a
 * coloured dot and a year-month header. setOrders installs the list without refreshing, while
 * appendOrders adds to it and notifies. Appending therefore needs an earlier setOrders with a list
 * that supports addAll. getView reuses rows through a Holder stored in the view tag. It shows the
 * month header only when an item's billTime month differs from that of the item before it.
 */
package me.pinv.pin.shaiba.modules.tao;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.imageloader.AnimateFirstDisplayListener;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.utils.ResolutionUtils;
import me.pinv.pin.utils.TimeUtil;

public class TaobaoProductAdapter extends BaseAdapter {
    public List<Purchase> mOrders;
    private Fragment mFragment;

    private final String TAG = getClass().getSimpleName();

    /**
     * Shared by every row. The same default drawable is shown while loading, for an empty URI and
     * on failure, and decoded images are cached in memory and on disk.
     */
    private DisplayImageOptions picsOptions;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public TaobaoProductAdapter() {
        initImageOptions();
    }
    private void initImageOptions() {
        picsOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.product_image_default_selector)
                .showImageForEmptyUri(R.drawable.product_image_default_selector)
                .showImageOnFail(R.drawable.product_image_default_selector)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list view. The list
     * reference is kept as given, so later changes to that list show up in this adapter.
     */
    public void setOrders(List<Purchase> orders) {
        mOrders = orders;
    }

    /**
     * Needs mOrders to be non-null and mutable. New items go at the end, and the header check
     * compares the first new item's month with the last existing item's month.
     */
    public void appendOrders(List<Purchase> orders) {
        mOrders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Object getItem(int i) {
        return mOrders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are only positions, so an item's id changes if earlier items are inserted or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // A null convertView means a new row. It is inflated and its child views are cached in a
        // Holder, so reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_products, viewGroup, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Purchase order = mOrders.get(position);
        String url = ResolutionUtils.getScaledImageUrl(order.pic);
        ImageLoader.getInstance().displayImage(url, holder.productPicImageView, picsOptions, animateFirstListener);

        holder.priceTextView.setText(order.price);
        holder.descriptionTextView.setText(order.title);
        holder.iconFlagImageView.setImageResource(getImageFlagByPosition(position));

        // show the month header only when it differs from the previous item's month
        if(position == 0) {
            // The first row has no previous item, so it always shows its month header.
            holder.timestampTextView.setVisibility(View.VISIBLE);
            holder.timestampTextView.setText(TimeUtil.time2YearMonthString(order.billTime));
        } else {
            Purchase preItemPurchase = mOrders.get(position - 1);
            String preDataStr = TimeUtil.time2YearMonthString(preItemPurchase.billTime);
            String dataStr = TimeUtil.time2YearMonthString(order.billTime);
            if(dataStr.equals(preDataStr)) {
                // Visibility is set in both branches because a recycled row may arrive with its
                // header either shown or hidden.
                holder.timestampTextView.setVisibility(View.GONE);
            } else {
                holder.timestampTextView.setVisibility(View.VISIBLE);
                holder.timestampTextView.setText(dataStr);
            }
        }
        return convertView;
    }

    /**
     * Cycles four colours by position: remainder 0 is red, 1 blue, 2 orange and 3 green. For
     * example, position 5 gives remainder 1, so blue. The initial red is kept only if no case
     * matches, which cannot happen for a non-negative position.
     */
    public int getImageFlagByPosition(int position) {
        int resid = R.drawable.icon_circle_red;
        switch (position % 4) {
            case 0:
                resid = R.drawable.icon_circle_red;
                break;
            case 1:
                resid = R.drawable.icon_circle_blue;
                break;
            case 2:
                resid = R.drawable.icon_circle_orange;
                break;
            case 3:
                resid = R.drawable.icon_circle_green;
                break;
        }
        return resid;
    }



    /**
     * Holds one row's child views. They are looked up once when the row is inflated and reused
     * every time the row is bound again.
     */
    static class Holder {
        public ImageView iconFlagImageView;
        public TextView timestampTextView;
        public ImageView productPicImageView;
        public TextView priceTextView;
        public TextView descriptionTextView;

        Holder(View view) {
            iconFlagImageView = (ImageView) view.findViewById(R.id.image_icon_flag);
            timestampTextView = (TextView) view.findViewById(R.id.text_timestamp);
            productPicImageView = (ImageView) view.findViewById(R.id.image_icon);
            priceTextView = (TextView) view.findViewById(R.id.text_price);
            descriptionTextView = (TextView) view.findViewById(R.id.text_title);
        }
    }
}
