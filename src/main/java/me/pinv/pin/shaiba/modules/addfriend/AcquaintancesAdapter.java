/*
 * Supplies list rows for AcquaintancesFragment, each showing a user's portrait, nickname and an
 * add button whose state comes from the user's relation code and from the fragment's set of IDs
 * already sent a request. Tapping the portrait opens PersonalActivity for that user. Tapping the
 * button opens SendFriendVerifyActivity for a result, and the fragment then records the returned
 * IDs into that set and refreshes this adapter.
 */
package me.pinv.pin.shaiba.modules.addfriend;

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
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.support.log.Logger;

public class AcquaintancesAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

     /**
      * Owning fragment, used to start activities and to read its set of already-requested IDs on
      * every row bind.
      */
     private AcquaintancesFragment mBaseFragment;
    private List<UserInfo> mUserInfos;
    private Context mContext;

    public AcquaintancesAdapter(AcquaintancesFragment baseFragment,
            List<UserInfo> userInfos) {
        mBaseFragment = baseFragment;
        mUserInfos = userInfos;
        // The context is read once here, so the fragment must already be attached to an activity
        // when the adapter is built.
        mContext = mBaseFragment.getActivity();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * on the next redraw.
     */
    public void updateList(List<UserInfo> userInfos) {
        mUserInfos = userInfos;
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, so that list must be mutable and the caller's own list is
     * emptied too.
     */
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

    /**
     * The row position doubles as the ID, so an ID names a slot and not a user.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup viewGroup) {
        Holder holder;
        // Rows are recycled: a view is inflated only when none is offered, and its Holder goes
        // into the tag so later binds skip the view lookups.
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

        holder.nicknameTextView.setText(userInfo.nick);

        // Relation 4 shows "已添加" and relation 5 shows "等待验证", both greyed, without background and
        // disabled. Any other relation shows that same pending state if the fragment has recorded
        // this user's ID, else an enabled "添加" button. Every branch sets colour, text, background
        // and enabled flag, so a recycled row never keeps the previous user's state.
        if (userInfo.relation == 4) {
            holder.addFriendTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_disable));
            holder.addFriendTextView.setText("已添加");
            holder.addFriendTextView.setBackgroundDrawable(null);
            holder.addFriendTextView.setEnabled(false);
        } else if (userInfo.relation == 5) {
            holder.addFriendTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_disable));
            holder.addFriendTextView.setText("等待验证");
            holder.addFriendTextView.setBackgroundDrawable(null);
            holder.addFriendTextView.setEnabled(false);
        } else {
            if (mBaseFragment.getOptFriendIds().contains(userInfo.userId)) {
                holder.addFriendTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_disable));
                holder.addFriendTextView.setText("等待验证");
                holder.addFriendTextView.setBackgroundDrawable(null);
                holder.addFriendTextView.setEnabled(false);
            } else {
                holder.addFriendTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_enable));
                holder.addFriendTextView.setText("添加");
                holder.addFriendTextView.setBackgroundResource(R.drawable.ic_addfriend_btn);
                holder.addFriendTextView.setEnabled(true);
            }
        }

        // Listeners are set again on every bind so a recycled view acts on this position's
        // userInfo, not the one it was first made for.
        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mBaseFragment.getActivity(), PersonalActivity.class);
                intent.putExtra("extra_user_id", userInfo.userId);
                mBaseFragment.startActivity(intent);
            }
        });

        holder.addFriendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mBaseFragment.getActivity(), SendFriendVerifyActivity.class);
                intent.putStringArrayListExtra("extra_userid",
                        Lists.<String>newArrayListWithObjects(userInfo.userId));
                // Started through the fragment so that its onActivityResult receives the returned
                // IDs under REQUEST_CODE_ADDFRIEND.
                mBaseFragment.startActivityForResult(intent, AcquaintancesFragment.REQUEST_CODE_ADDFRIEND);
            }
        });

        return convertView;
    }
    
    /**
     * Caches the four child views of a row so each bind avoids findViewById.
     */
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
