/*
 * Shows an in-memory list of NotifysResult.Notify entries in list_item_card_exchange rows. Each
 * entry's type chooses the operation text's state: "6" waiting, "5" added, "4" accept. Tapping the
 * text posts an accept request through the fragment's uiAsyncHttpPostRequest, with a listener that
 * shows a progress dialog and disables the tapped view while the request runs. On success the
 * notifyId joins mHasDoInviteIds and the list is redrawn, so that row shows as added without
 * fetching the list again.
 */
package me.pinv.pin.shaiba.modules.cardexchange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.cardexchange.network.NotifysResult;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class RemoteCardExchangeAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private BaseUIFragment mBaseFragment;

    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is used directly; changes to it show after notifyDataSetChanged.
     */
    private List<NotifysResult.Notify> mNotifys;
    /**
     * notifyIds accepted while this adapter lives; they make a row show as added even though its
     * type is still "4".
     */
    private Set<String> mHasDoInviteIds;

    public RemoteCardExchangeAdapter(BaseUIFragment baseFragment, List<NotifysResult.Notify> mNotify) {
        mBaseFragment = baseFragment;
        mContext = baseFragment.getActivity();
        mLayoutInflater = LayoutInflater.from(mContext);
        mNotifys = mNotify;
        mHasDoInviteIds = Sets.newHashSet();
    }

    @Override
    public int getCount() {
        // mNotifys must be non-null.
        return mNotifys.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotifys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Inflates and tags a Holder only when there is no recycled view; otherwise the recycled
        // view's Holder is reused.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_card_exchange, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final NotifysResult.Notify notify = mNotifys.get(position);

        ImageLoader.getInstance().displayImage(notify.headImage,
                holder.portraitImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());

        holder.nicknameTextView.setText(ContactUtils.getDisplayName(notify.phone, notify.nick));

        holder.contentTextView.setText(notify.content);

        // With the literal first, a null type cannot throw. For example, type "4" with its
        // notifyId in mHasDoInviteIds takes the second branch and shows as added and disabled. A
        // type that matches none of the three, including null, leaves the operation text as the
        // recycled view last had it.
        if ("6".equals(notify.type)) {
            holder.operationTextView.setBackgroundDrawable(null);
            holder.operationTextView.setText("等待验证");
            holder.operationTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_disable));
            holder.operationTextView.setEnabled(false);
        } else if ("5".equals(notify.type) || mHasDoInviteIds.contains(notify.notifyId)) {
            holder.operationTextView.setBackgroundDrawable(null);
            holder.operationTextView.setText("已添加");
            holder.operationTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_disable));
            holder.operationTextView.setEnabled(false);
        } else if ("4".equals(notify.type)) {
            holder.operationTextView.setBackgroundResource(R.drawable.ic_addfriend_btn);
            holder.operationTextView.setText("接受");
            holder.operationTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_enable));
            holder.operationTextView.setEnabled(true);
        }

        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The listener captures this position's notify, so a recycled view sends the current row's
        // ids; a disabled view does not deliver clicks.
        holder.operationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAcceptCardExchangeTask(v, notify.userId, notify.notifyId);
            }
        });
        return convertView;
    }

    /**
     * v is the tapped operation text; it is disabled while the request runs so repeat taps can't
     * send duplicates, and it is re-enabled in either outcome.
     */
    private void doAcceptCardExchangeTask(final View v, final String friendId, final String notifyId) {

        Logger.d(TAG + " doAcceptCardExchangeTask friendId:" + friendId + " notifyId:" + notifyId + " " + ConfigSet.getString("userid"));

        String url = String.format("http://api.example/ypw/friend/accept.json?phone=%s", C.getPhone());

        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", ConfigSet.getString("userid"));
        params.put("friendId", friendId);
        params.put("notifyId", notifyId);
        mBaseFragment.uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {

            SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {

                v.setEnabled(false);
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(final Object result) {

                // Re-enabled here, but notifyDataSetChanged rebinds the row; its notifyId is now
                // in mHasDoInviteIds, so getView disables it again as added.
                v.setEnabled(true);
                dialog.dismiss();

                Toast.makeText(mContext, "添加好友成功", Toast.LENGTH_LONG).show();

                mHasDoInviteIds.add(notifyId);
                notifyDataSetChanged();
            }

            @Override
            public void onHttpRequestFailed(final String errorCode, final String errorMessage, final Object extInfo) {

                v.setEnabled(true);
                dialog.dismiss();
                Toast.makeText(mContext, "添加好友失败", Toast.LENGTH_LONG).show();
            }
        }, BaseHttpResult.class);
    }

    private BaseHttpResult doHttpAcceptCardExchange(final String friendId, final String notifyId) {
        Logger.d(TAG + " doHttpAcceptCardExchange " + friendId);
        RequestFuture<BaseHttpResult> future = RequestFuture.newFuture();
        String url = String.format("http://api.example/ypw/friend/accept.json?phone=%s", C.getPhone());
        GsonRequest<BaseHttpResult> userListRequest = new GsonRequest<BaseHttpResult>(Request.Method.POST, url,
                future, future, BaseHttpResult.class) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = Maps.newHashMap();
                params.put("userId", ConfigSet.getString("userid"));
                params.put("friendId", friendId);
                params.put("notifyId", notifyId);
                return params;
            }
        };

        mBaseFragment.exeRequest(userListRequest);

        BaseHttpResult result = null;
        try {
            result = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {

            Logger.w(TAG + " doHttpFetchFriendList ", e);
        }
        return result;
    }

    /**
     * Caches the row's four child views so findViewById runs once per inflated view.
     */
    static class Holder {
        public ImageView portraitImageView;
        public TextView nicknameTextView;
        public TextView contentTextView;
        public TextView operationTextView;

        Holder(View view) {
            portraitImageView = (ImageView) view.findViewById(R.id.image_portrait);
            nicknameTextView = (TextView) view.findViewById(R.id.text_nickname);
            contentTextView = (TextView) view.findViewById(R.id.text_content);
            operationTextView = (TextView) view.findViewById(R.id.text_operation);
        }
    }
}
