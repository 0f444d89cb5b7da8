/*
 * Binds cursor rows to timeline list items: each new row inflates list_item_timeline and stores a
 * TimelineHolder as the view tag, and getItem wraps the row at a position in a new Product. The
 * adapter starts with no cursor and registers a content observer, so rows appear only after a
 * cursor is given to it.
 */
package me.pinv.pin.modules.mime;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.timeline.TimelineHolder;
import me.pinv.pin.support.log.Logger;

public class MyPageAdapter extends CursorAdapter {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private BaseUIFragment mBaseFragment;

    public MyPageAdapter(BaseUIFragment baseUIFragment) {
        super(baseUIFragment.getActivity(), null, FLAG_REGISTER_CONTENT_OBSERVER);
        mBaseFragment = baseUIFragment;
        mContext = baseUIFragment.getActivity();
    }

    /**
     * super.getItem moves the cursor to the position, and a new Product is built from that row on
     * every call; nothing is cached.
     */
    @Override
    public Product getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);

        return new Product(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_timeline, null, false);
        TimelineHolder holder = TimelineHolder.buildHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TimelineHolder holder = (TimelineHolder) view.getTag();

        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        final int publishState = cursor.getInt(cursor.getColumnIndex("publish_state"));
        // getItem is called with the cursor's own current position, so the cursor stays on the row
        // being bound.
        Product product = getItem(cursor.getPosition());

        Logger.d(TAG+" bindView postion:"+cursor.getPosition()+"  "+ product);

    }

}
