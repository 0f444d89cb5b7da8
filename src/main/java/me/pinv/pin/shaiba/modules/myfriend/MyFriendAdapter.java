package me.pinv.pin.shaiba.modules.myfriend;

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
import me.pinv.pin.shaiba.modules.login.network.UserInfo;

/**
 * Rows of the user's friends: portrait and nickname. The list is the fragment's own, kept by
 * reference; taps and the delete menu are handled by the fragment's ListView.
 */
public class MyFriendAdapter extends BaseAdapter {

    private MyFriendFragment mBaseFragment;
    private List<UserInfo> mUserInfos;

    public MyFriendAdapter(MyFriendFragment baseFragment, List<UserInfo> userInfos) {
        mBaseFragment = baseFragment;
        mUserInfos = userInfos;
    }

    @Override
    public int getCount() {
        return mUserInfos == null ? 0 : mUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_friend, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        UserInfo userInfo = mUserInfos.get(position);
        ImageLoader.getInstance().displayImage(userInfo.headImage, holder.portraitImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());
        holder.nicknameTextView.setText(userInfo.nick);
        return convertView;
    }

    static class Holder {
        public ImageView portraitImageView;
        public TextView nicknameTextView;

        Holder(View view) {
            portraitImageView = (ImageView) view.findViewById(R.id.image_portrait);
            nicknameTextView = (TextView) view.findViewById(R.id.text_nickname);
        }
    }
}
