/*
 * Lets the user write an introduction and send a friend request to one or more user ids passed in
 * the arguments. A click on send first checks the network. It then joins the ids with commas and
 * posts them, with the stored user id and the trimmed text, to the add-friend endpoint. A progress
 * dialog covers the request. On success the ids are returned as RESULT_OK data and the activity
 * finishes; on failure a toast is shown and the screen stays open.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.addfriend.network.ContactFriendsHttpResult;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.HttpUtil;

public class SendFriendVerifyFragment extends BaseUIFragment implements View.OnClickListener {

    private View mSendView;
    private EditText mEditText;
    private ArrayList<String> mUserIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a string list under EXTRA_USERID; getFriendIds iterates it, so it must be
        // non-null.
        mUserIds = getArguments().getStringArrayList(SendFriendVerifyActivity.EXTRA_USERID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sendfriend_verify, container, false);

        mSendView = view.findViewById(R.id.btn_send);
        mEditText = (EditText) view.findViewById(R.id.edit_text);

        mSendView.setOnClickListener(this);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prefills a greeting followed by the stored nickname, which the user can edit before
        // sending.
        mEditText.setText("我是" + ConfigSet.getString("nickname"));
    }

    @Override
    public void onClick(View view) {
        // Trimmed before sending; an empty message is still sent as is.
        String reason = mEditText.getText().toString().trim();
        if (HttpUtil.isNetworkAvailable(mContext)) {
            doSendFriendVerifyTask(reason);
        } else {
            Toast.makeText(mContext, "网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Comma-joins the ids: ["12","34","56"] becomes "12,34,56", one id gives no comma, and an
     * empty list gives "".
     */
    private String getFriendIds() {
        StringBuilder userIdBuilder = new StringBuilder();
        for (int i = 0; i < mUserIds.size(); i++) {
            if (i != 0) {
                userIdBuilder.append(",");
            }
            userIdBuilder.append(mUserIds.get(i));
        }
        return userIdBuilder.toString();
    }

    private void doSendFriendVerifyTask(final String reason) {
        // The phone goes in the query string, while the other values go in the POST body.
        String url = String.format("http://api.example/ypw/friend/addFriend.json?phone=%s", C.getPhone());
        final String friendIds = getFriendIds();
        Logger.d(TAG + " doSendFriendVerifyTask friendIds:" + friendIds);
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", ConfigSet.getString("userid"));
        params.put("friendId", friendIds);
        params.put("introduce", reason);

        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
            // Created in onPreHttpRequest and dismissed in both outcomes, so it relies on that
            // callback running first.
            SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest gsonRequest) {
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object o) {
                dialog.dismiss();
                Toast.makeText(mContext, "申请已发送", Toast.LENGTH_LONG).show();

                Intent data = new Intent();
                // Hands back the ids that were requested, so the caller knows which users were
                // asked.
                data.putStringArrayListExtra(SendFriendVerifyActivity.ACTIVITY_RESULT_EXTRA_USERDATA, mUserIds);
                getActivity().setResult(Activity.RESULT_OK, data);

                getActivity().finish();
            }

            @Override
            public void onHttpRequestFailed(String s, String s1, Object o) {
                dialog.dismiss();
                Toast.makeText(mContext, "发送好友验证失败", Toast.LENGTH_SHORT).show();
            }
        }, ContactFriendsHttpResult.class);
    }
}
