/*
 * Renders Purchase records from an in-memory list into list_item_products rows. Each row shows a
 * product picture loaded by Universal Image Loader, the price, the title, a colored dot that
 * repeats every four rows, and a year-month header shown only where the month differs from the row
 * above. Row views are recycled, and each keeps a Holder in its tag. setOrders replaces the list
 * without refreshing the view, while appendOrders adds to the same list and refreshes it; getCount
 * and getView read the list directly, so a list must be set before the adapter is queried.
 */
package me.pinv.pin.modules.products;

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

public class ProductAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();
    /**
     * appendOrders calls addAll on this list, so the list passed to setOrders has to be mutable.
     */
    public List<Purchase> mOrders;
    private DisplayImageOptions picsOptions;
    /**
     * One listener is shared by every row's image load.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private Fragment mFragment;

    public ProductAdapter() {
        initImageOptions();
    }

    /**
     * Built once in the constructor and reused for every row, so all rows share the same
     * placeholder and caching behaviour.
     */
    private void initImageOptions() {
        picsOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.product_image_default_selector) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.product_image_default_selector) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.product_image_default_selector) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new SimpleBitmapDisplayer())
                .build(); // 构建完成
    }

    public void setOrders(List<Purchase> orders) {
        // Does not call notifyDataSetChanged; if the list is already on screen, the caller has to
        // refresh it.
        mOrders = orders;
    }

    public void appendOrders(List<Purchase> orders) {
        mOrders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay the same for a record when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        // A new row is inflated and given a Holder only when there is no recycled view; otherwise
        // the Holder stored in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_products, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Purchase order = mOrders.get(position);
        // The picture URL goes through ResolutionUtils before loading.
        String url = ResolutionUtils.getScaledImageUrl(order.pic);
        ImageLoader.getInstance().displayImage(url, holder.productPicImageView, picsOptions, animateFirstListener);
        holder.priceTextView.setText(order.price);
        holder.descriptionTextView.setText(order.title);
        holder.iconFlagImageView.setImageResource(getImageFlagByPosition(position));
        // The first row always shows its month; each later row compares its year-month string with
        // the previous row's, so rows billed in March, March and April show a header on rows 0 and
        // 2 only.
        if (position == 0) {
            holder.timestampTextView.setVisibility(View.VISIBLE);
            holder.timestampTextView.setText(TimeUtil.time2YearMonthString(order.billTime));
        } else {
            Purchase preItemPurchase = mOrders.get(position - 1);
            String preDataStr = TimeUtil.time2YearMonthString(preItemPurchase.billTime);
            String dataStr = TimeUtil.time2YearMonthString(order.billTime);
            if (dataStr.equals(preDataStr)) {
                // GONE has to be set explicitly because a recycled view may still show a header
                // from the position it was last used for.
                holder.timestampTextView.setVisibility(View.GONE);
            } else {
                holder.timestampTextView.setVisibility(View.VISIBLE);
                holder.timestampTextView.setText(dataStr);
            }
        }
        return convertView;
    }

    /**
     * position % 4 picks red, blue, orange or green; for example, position 6 gives 2 and so
     * orange. A negative position leaves a negative remainder, matches no case and keeps red.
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
            default:
                break;
        }
        return resid;
    }


    /**
     * Stores the row's child views so findViewById runs only once per inflated row.
     */
    static class Holder {
        public TextView timestampTextView;
        public ImageView iconFlagImageView;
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
