/*
 * Binds Purchase rows from a cursor into the list_item_products layout, showing the price, the
 * title, a dot whose color repeats every four rows, and a year-month header on the first row and
 * wherever the month differs from the previous row. bindView gets each row's Purchase, and the one
 * before it, from getItem, using the cursor's current position as the index. The adapter starts
 * with no cursor and registers a content observer on any cursor it is given.
 */
package me.pinv.pin.modules.products;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.TimeUtil;

public class ProductListAdapter extends CursorAdapter {
    private final String TAG = getClass().getSimpleName();
    private BaseUIFragment mBaseFragment;
    private Context mContext;

    public ProductListAdapter(BaseUIFragment fragment) {
        // Starts with a null cursor, so getCount is 0 until the fragment's loader supplies one.
        super(fragment.getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mBaseFragment = fragment;
        mContext = fragment.getActivity();
    }

    @Override
    public Purchase getItem(int position) {
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_products, null, false);
        Holder holder = new Holder(view);
        // The Holder is stored in the tag so bindView can reuse the looked-up views on recycled
        // rows.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        // CursorAdapter moves the cursor to the row being bound before calling bindView, so this
        // is the row's list position.
        int position = cursor.getPosition();
        Purchase order = getItem(position);

        holder.priceTextView.setText(order.price);
        holder.descriptionTextView.setText(order.title);
        holder.iconFlagImageView.setImageResource(getImageFlagByPosition(position));
        // Row 0 always shows its month; later rows show it only when their year-month string
        // differs from the previous row's.
        if (position == 0) {
            holder.timestampTextView.setVisibility(View.VISIBLE);
            holder.timestampTextView.setText(TimeUtil.time2YearMonthString(order.billTime));
        } else {
            Purchase preItemPurchase = getItem(position - 1);
            String preDataStr = TimeUtil.time2YearMonthString(preItemPurchase.billTime);
            String dataStr = TimeUtil.time2YearMonthString(order.billTime);
            if (dataStr.equals(preDataStr)) {
                Logger.d(TAG + " getView dataStr:" + dataStr + " preDataStr:" + preDataStr);
                // GONE is needed because a recycled row may still show the header from the row it
                // was last bound to.
                holder.timestampTextView.setVisibility(View.GONE);
            } else {
                holder.timestampTextView.setVisibility(View.VISIBLE);
                holder.timestampTextView.setText(dataStr);
            }
        }
    }

    /**
     * position % 4 chooses red, blue, orange or green; for example, position 5 gives 1 and so
     * blue. ProductListFragment uses the same mapping for its floating bar.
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
     * Keeps the row's child views found once when the row is inflated.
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
