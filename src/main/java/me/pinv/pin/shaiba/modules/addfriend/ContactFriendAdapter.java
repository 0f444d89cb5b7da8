/*
 * Backs a ListView with contact entries from ContactFriendFragment, each row showing a contact's
 * name and an invite button. Tapping invite opens an SMS composer addressed to that contact's
 * phone and filled with share text from ConfigSet. The composer is started through the fragment's
 * startActivityForResult with REQUEST_CODE_SMS, so the result reaches the fragment's
 * onActivityResult rather than the activity.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.storage.ConfigSet;

public class ContactFriendAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    private List<ContactFriendFragment.ContactEntity> mContactEntityList;
    private ContactFriendFragment mBaseFragment;

    private Context mContext;

    public ContactFriendAdapter(ContactFriendFragment fragment,
                                List<ContactFriendFragment.ContactEntity> contactEntityList) {
        mBaseFragment = fragment;
        mContactEntityList = contactEntityList;
        mContext = mBaseFragment.getActivity();
    }

    @Override
    public int getCount() {
        return mContactEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        return mContactEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position in the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A new row is inflated only when there is no recycled view; the Holder stored in the tag
        // avoids repeated findViewById calls on reuse.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_invite_friend, viewGroup, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final ContactFriendFragment.ContactEntity contactEntity = mContactEntityList.get(i);

        holder.nicknameTextView.setText(contactEntity.name);
        // The listener is replaced on every bind, so a recycled row invites the contact now at
        // this position, not the one it was first built for.
        holder.inviteFriendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doInviteBySms(contactEntity.phone);
            }
        });

        return view;
    }

    private void doInviteBySms(String phone) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        // "address" and "sms_body" are the extras messaging apps read to prefill the recipient and
        // the message text.
        sendIntent.putExtra("address", phone);
        sendIntent.putExtra("sms_body", getSmsShareText());
        sendIntent.setType("vnd.android-dir/mms-sms");
        // Launching through the fragment, not mContext, routes the result to
        // ContactFriendFragment.onActivityResult.
        mBaseFragment.startActivityForResult(sendIntent, ContactFriendFragment.REQUEST_CODE_SMS);
    }

    /**
     * Prefers the text stored under "sms_share_configs"; when that is null or empty, falls back to
     * built-in text that embeds the user's stored nickname.
     */
    private String getSmsShareText() {
        String smsShareText = ConfigSet.getString("sms_share_configs");
        if (TextUtils.isEmpty(smsShareText)) {
            smsShareText = "我在【五月】里分享了一些内容，安装后搜索我的昵称“"
                    + ConfigSet.getString("nickname") + "”添加我好友。下载地址：http://app.example";
        }
        return smsShareText;
    }

    /**
     * Caches a row's name and invite TextViews so getView can rebind them without looking them up
     * again.
     */
    static class Holder {
        public TextView nicknameTextView;
        public TextView inviteFriendTextView;

        Holder(View rootView) {
            nicknameTextView = (TextView) rootView.findViewById(R.id.text_nickname);
            inviteFriendTextView = (TextView) rootView.findViewById(R.id.text_invite_friend);
        }
    }
}
