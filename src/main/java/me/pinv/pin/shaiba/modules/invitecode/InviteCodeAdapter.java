/*
 * Backs the invite list with one row per UserInfo, each showing a portrait, a display name and a
 * check icon, and every row starts checked. The checked state is a set of row positions.
 * doItemClick toggles it, whether from a row click routed by the hosting fragment or from a tap on
 * the check icon. getCheckedFrindIds reads it back to collect user ids. Positions index straight
 * into the list given to the constructor, so that list must not change size while the adapter is
 * in use.
 */
package me.pinv.pin.shaiba.modules.invitecode;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;

public class InviteCodeAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private List<UserInfo> mUserInfos;
    /**
     * Positions of the checked rows, where each value is an index into mUserInfos.
     */
    private Set<Integer> mCheckedPositions;

    public InviteCodeAdapter(Context context, List<UserInfo> userInfoList) {
        this.mContext = context;
        this.mUserInfos = userInfoList;
        this.mCheckedPositions = Sets.newHashSet();
        // Every row is pre-checked, so an untouched list selects all users. userInfoList must not
        // be null.
        for (int i = 0; i < userInfoList.size(); i++) {
            mCheckedPositions.add(i);
        }
    }

    /**
     * Maps each checked position to its user id, in the set's iteration order rather than list
     * order. Returns an empty list when nothing is checked.
     */
    public ArrayList<String> getCheckedFrindIds() {
        ArrayList<String> ids = Lists.newArrayList();
        for (int pos : mCheckedPositions) {
            ids.add(mUserInfos.get(pos).userId);
        }
        return ids;
    }

    public void doItemClick(int position) {
        if (mCheckedPositions.contains(position)) {
            // The int is boxed to Integer, so this removes the element, not an index.
            mCheckedPositions.remove(position);
        } else {
            mCheckedPositions.add(position);
        }
        // Redraws the visible rows so their check icons match the new set.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUserInfos.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must not rely on item ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and cached only for a fresh row. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_invite_code, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imagePortrait = (ImageView) convertView.findViewById(R.id.image_portrait);
            viewHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.text_nickname);
            viewHolder.checkImageView = (ImageView) convertView.findViewById(R.id.image_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserInfo userInfo = mUserInfos.get(position);
        viewHolder.nicknameTextView.setText(ContactUtils.getDisplayName(userInfo.extraId, userInfo.nick));

        if (mCheckedPositions.contains(position)) {
            viewHolder.checkImageView.setImageResource(R.drawable.ic_checked);
        } else {
            viewHolder.checkImageView.setImageResource(R.drawable.ic_unchecked);
        }

        ImageLoader.getInstance().displayImage(userInfo.headImage, viewHolder.imagePortrait, ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());
        // Listeners are reattached on every bind, because a recycled row would otherwise keep the
        // previous user's id and position. Tapping the portrait opens that user's personal page,
        // keyed by extra_user_id.
        viewHolder.imagePortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("extra_user_id", userInfo.userId);
                mContext.startActivity(intent);
            }
        });
        viewHolder.checkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as a row click, so the check icon works without going through the
                // list view.
                doItemClick(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView imagePortrait;
        TextView nicknameTextView;
        ImageView checkImageView;
    }
}
