/*
 * Binds a list of UserInfo records to rows showing a portrait, a nickname and an add-friend
 * button. The owning RecommendFriendFragment supplies the context, the ids already sent a request
 * through getOptFriendIds, and the startActivity calls for both row actions. Tapping a portrait
 * opens PersonalActivity for that user; tapping the button opens SendFriendVerifyActivity for a
 * result delivered to the fragment.
 */
package me.pinv.pin.shaiba.modules.login;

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

import java.util.List;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.addfriend.SendFriendVerifyActivity;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.support.log.Logger;

public class RecommendFriendAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

    private RecommendFriendFragment mBaseFragment;

    private Context mContext;

    /**
     * Held by reference rather than copied, so clearList empties the caller's own list as well.
     */
    private List<UserInfo> mUserInfos;

    public RecommendFriendAdapter(RecommendFriendFragment baseFragment, List<UserInfo> userInfos) {
        mBaseFragment = baseFragment;
        mUserInfos = userInfos;
        // The fragment must be attached when the adapter is built, because getActivity is read
        // once here and the result is used later for colour lookups.
        mContext = mBaseFragment.getActivity();
    }

    /**
     * Swaps in a new list reference and redraws; the previous list object is left untouched.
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
    public Object getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is replaced or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are recycled: a view is inflated and its Holder cached in the tag only when no old
        // view is offered for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recommend_friend, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final UserInfo userInfo = mUserInfos.get(position);
        Logger.d(TAG + " getView " + userInfo);

        ImageLoader.getInstance().displayImage(userInfo.headImage, holder.portraitImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());
        holder.nicknameTextView.setText(userInfo.nick);

        // Both branches set colour, text, background and enabled state, because a recycled row
        // keeps whatever the previous user left on it.
        if (mBaseFragment.getOptFriendIds().contains(userInfo.userId)) { // 等待验证
            holder.addFriendTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_disable));
            holder.addFriendTextView.setText("等待验证");
            holder.addFriendTextView.setBackgroundDrawable(null);
            holder.addFriendTextView.setEnabled(false);
        } else { // 添加
            holder.addFriendTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_enable));
            holder.addFriendTextView.setText("添加");
            holder.addFriendTextView.setBackgroundResource(R.drawable.ic_addfriend_btn);
            holder.addFriendTextView.setEnabled(true);
        }
        // Listeners are rebound on every call so they capture this row's userInfo rather than the
        // user a recycled view last showed.
        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseFragment.getActivity(), PersonalActivity.class);
                intent.putExtra("extra_user_id", userInfo.userId);
                mBaseFragment.startActivity(intent);
            }
        });
        holder.addFriendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target receives a one-element list holding just this row's user id.
                Intent intent = new Intent(mBaseFragment.getActivity(), SendFriendVerifyActivity.class);
                // Request code 1 sends the result back to the fragment.
                intent.putStringArrayListExtra("extra_userid", Lists.newArrayListWithObjects(new String[]{userInfo.userId}));
                mBaseFragment.startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static class Holder {
        public ImageView portraitImageView;
        public TextView nicknameTextView;
        public TextView relationTextView;
        public TextView addFriendTextView;

        Holder(View convertView) {
            portraitImageView = (ImageView) convertView.findViewById(R.id.image_portrait);
            nicknameTextView = (TextView) convertView.findViewById(R.id.text_nickname);
            relationTextView = (TextView) convertView.findViewById(R.id.text_relation);
            addFriendTextView = (TextView) convertView.findViewById(R.id.text_add_friend);
        }
    }

}
