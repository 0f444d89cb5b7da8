/*
 * Feeds a ListView with notification rows from a list it is handed. Each row shows two images
 * loaded asynchronously through the shared ImageLoader, a tip line, an optional content line and a
 * formatted time. Rows are recycled, and their child views are cached in a ViewHolder stored in
 * each view's tag.
 */
package me.pinv.pin.shaiba.modules.notify;

import android.content.Context;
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
import me.pinv.pin.shaiba.modules.cardexchange.network.NotifysResult;
import me.pinv.pin.utils.TimeUtil;

public class NotifyAdapter extends BaseAdapter {
    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NotifyFragment mBaseFragment;
    /**
     * Held by reference, not copied, so getCount and getView always read the list as it currently
     * is.
     */
    public List<NotifysResult.Notify> mNotifys;

    public NotifyAdapter(NotifyFragment fragment, List<NotifysResult.Notify> notifys) {
        mBaseFragment = fragment;
        mContext = fragment.getActivity();
        mLayoutInflater = LayoutInflater.from(mContext);
        mNotifys = notifys;
    }

    @Override
    public int getCount() {
        return mNotifys.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotifys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow list order and do not stay with an item
        // if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its child views are found once; recycled rows reuse the
        // holder from their tag instead of searching again.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_notify, null, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NotifysResult.Notify notify = mNotifys.get(position);
        ImageLoader.getInstance().displayImage(notify.headImage, viewHolder.headImageView, ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());
        ImageLoader.getInstance().displayImage(notify.productImage, viewHolder.resourceImageView, ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());
        viewHolder.titleTextView.setText(notify.tips);
        // only type "2" shows the content text
        if ("2".equals(notify.type)) {
            viewHolder.content.setText(notify.content);
            viewHolder.content.setVisibility(View.VISIBLE);
        } else {
            // The content view is hidden explicitly because a recycled row may still show text
            // from an earlier type "2" item.
            viewHolder.content.setVisibility(View.GONE);
        }
        viewHolder.timestamp.setText(TimeUtil.getFormatDateTimeStr(notify.createTime, mContext));

        return convertView;
    }

    /**
     * Caches the child views of one row so getView can bind data without walking the view tree.
     */
    class ViewHolder {
        ImageView headImageView;
        ImageView resourceImageView;
        TextView titleTextView;
        TextView subTitleTextView;
        TextView content;
        TextView timestamp;

        public ViewHolder(View view) {
            headImageView = (ImageView) view.findViewById(R.id.image_head_image);
            resourceImageView = (ImageView) view.findViewById(R.id.image_resource_icon);
            titleTextView = (TextView) view.findViewById(R.id.text_title);
            subTitleTextView = (TextView) view.findViewById(R.id.text_subtitle);
            content = (TextView) view.findViewById(R.id.text_content);
            timestamp = (TextView) view.findViewById(R.id.text_timestamp);
        }
    }
}
