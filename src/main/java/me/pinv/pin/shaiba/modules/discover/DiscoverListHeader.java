/*
 * A vertical, white list header for the discover tab. It inflates list_header_discover and wires a
 * search entry that opens DiscoverSearchActivity, plus a tag grid (DiscoverTagCrowdLayout). The
 * grid is set to 4 columns, 5-unit spacing and at most 8 images, and is shown only when the
 * "show_discovery" config value is not "0". The owner must call setDiscoveryItems or
 * updatetDiscoveryItems before grid clicks happen. Each click maps a grid position back to a
 * DiscoverItem and opens TagTimelineActivity with that item's name and type.
 */
package me.pinv.pin.shaiba.modules.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.shaiba.modules.discover.network.DiscoverItem;
import me.pinv.pin.shaiba.modules.discover.widget.DiscoverTagCrowdLayout;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class DiscoverListHeader extends LinearLayout {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private View mSearchView;
    private DiscoverTagCrowdLayout mDiscoverTagCrowdLayout;
    /**
     * Kept alongside the grid's own copy so a clicked position can be turned back into an item.
     */
    private List<DiscoverItem> mDiscoverItems;

    public DiscoverListHeader(Context context) {
        super(context);
        // Both constructors go through init, so inflating from XML gives the same children as
        // creating the header in code.
        init(context);
    }

    public DiscoverListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.list_header_discover, this);
        initUI();
    }

    private void initUI() {
        Logger.d(TAG + " initUI ");
        mSearchView = findViewById(R.id.layout_search);
        mDiscoverTagCrowdLayout = (DiscoverTagCrowdLayout) findViewById(R.id.layout_discover_tag);
        mDiscoverTagCrowdLayout.setMaxImageCount(8);
        mDiscoverTagCrowdLayout.setColumnSpace(5);
        mDiscoverTagCrowdLayout.setRowSpace(5);
        mDiscoverTagCrowdLayout.setColumnCount(4);

        // The default "0" means a missing config key hides the grid; any other stored value shows
        // it.
        if(ConfigSet.getString(mContext, "show_discovery", "0")
                .equals("0")) {
            mDiscoverTagCrowdLayout.setVisibility(View.GONE);
        } else {
            mDiscoverTagCrowdLayout.setVisibility(View.VISIBLE);
        }
        mSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DiscoverSearchActivity.class);
                mContext.startActivity(intent);
            }
        });

        mDiscoverTagCrowdLayout.setOnItemClickListener(new DiscoverTagCrowdLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, ViewGroup parent) {
                // Assumes grid positions match indexes in mDiscoverItems, e.g. position 2 opens
                // the third item.
                DiscoverItem item = mDiscoverItems.get(position);
                Intent intent = new Intent(mContext, TagTimelineActivity.class);
                intent.putExtra("extra_tag", item.name);
                intent.putExtra("extra_type", item.type);
                mContext.startActivity(intent);
            }

        });
    }

    /**
     * Used for the first fill; the field and the grid must get the same list so clicks and display
     * agree.
     */
    public void setDiscoveryItems(List<DiscoverItem> discoveryItems) {
        mDiscoverItems = discoveryItems;
        mDiscoverTagCrowdLayout.setDiscoverItems(discoveryItems);
    }

    /**
     * Used on refresh; calls the grid's update method rather than its initial setter.
     */
    public void updatetDiscoveryItems(List<DiscoverItem> discoveryItems) {
        mDiscoverItems = discoveryItems;
        mDiscoverTagCrowdLayout.updateDiscoverItems(discoveryItems);
    }
}
