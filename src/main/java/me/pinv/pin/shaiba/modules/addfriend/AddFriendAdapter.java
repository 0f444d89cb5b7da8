/*
 * Binds a list of users into rows showing portrait and nickname. A portrait tap opens
 * PersonalActivity and an add tap opens SendFriendVerifyActivity for that one user. It uses the
 * same row layout and Holder pattern as AcquaintancesAdapter, but keeps no per-user button state
 * and accepts any BaseUIFragment as host.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.support.log.Logger;

public class AddFriendAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

    /**
     * Host fragment that starts both activities and supplies their context through getActivity.
     */
    private BaseUIFragment mBaseFragment;
    private List<UserInfo> mUserInfos;

    public AddFriendAdapter(BaseUIFragment baseFragment,
            List<UserInfo> userInfos) {
        mBaseFragment = baseFragment;
        mUserInfos = userInfos;
    }

    /**
     * Swaps in the caller's list reference and redraws, while clearList instead empties the
     * current list in place, which empties the caller's list too.
     */
    public void updateList(List<UserInfo> userInfos) {
        mUserInfos = userInfos;
        notifyDataSetChanged();
    }

    public void clearList() {
        mUserInfos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUserInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mUserInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position serves as the ID, so an ID names a slot, not a user.
        return i;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup viewGroup) {
        Holder holder;
        // A recycled view brings its Holder in the tag, so only a new view is inflated and looked
        // up.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_recommend_friend, viewGroup, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final UserInfo userInfo = mUserInfos.get(position);
        Logger.d(TAG + " getView " + userInfo);
        ImageLoader.getInstance().displayImage(userInfo.headImage,
                holder.portraitImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());

        // The add button's text, colour and enabled state are left as the layout defines them, so
        // every row shows the button the same way.
        holder.nicknameTextView.setText(userInfo.nick);

        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mBaseFragment.getActivity(), PersonalActivity.class);
                intent.putExtra("extra_user_id", userInfo.userId);
                mBaseFragment.startActivity(intent);
            }
        });

        // The listener captures this bind's userInfo and is replaced on each rebind, so a recycled
        // row acts for its new user.
        holder.addFriendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mBaseFragment.getActivity(), SendFriendVerifyActivity.class);
                intent.putStringArrayListExtra("extra_userid",
                        Lists.<String>newArrayListWithObjects(userInfo.userId));
                // Started with startActivity rather than for a result, so nothing here learns
                // which users were sent a request.
                mBaseFragment.startActivity(intent);
            }
        });

        return convertView;
    }

    static class Holder {
        public ImageView portraitImageView;

        public TextView nicknameTextView;

        public TextView relationTextView;

        public TextView addFriendTextView;

        Holder(View view) {
        	portraitImageView = (ImageView) view.findViewById(R.id.image_portrait);
        	nicknameTextView  = (TextView) view.findViewById(R.id.text_nickname);
        	relationTextView  = (TextView) view.findViewById(R.id.text_relation);
        	addFriendTextView = (TextView) view.findViewById(R.id.text_add_friend);
        }
    }
}
