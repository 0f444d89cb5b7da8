/*
 * Shows users matched from the phone's contacts, first asking the user to upload the contacts if
 * no match has succeeded before. init picks between the sync prompt and a load based on the stored
 * has_matching_successed flag. The prompt's dialog runs UploadContactTask, whose success sets that
 * flag and starts the same load. The load posts to the server and on success builds an
 * AcquaintancesAdapter over the returned friend list. Requests sent from a row come back through
 * onActivityResult, and their user IDs are kept in mOptFriendIds so the adapter draws those rows
 * as pending.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import me.pinv.pin.app.C;
import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.addfriend.network.ContactFriendsHttpResult;
import me.pinv.pin.shaiba.modules.addfriend.network.ContactFriendsResult;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.ContactUploader;

public class AcquaintancesFragment extends BaseUIFragment implements View.OnClickListener {
    private AcquaintancesAdapter mAcquaintancesAdapter;
    private View mContactSyncLayout;
    private View mContactSyncTextView;
    private View mContentLayout;
    private ListView mListView;
    private View mProgressView;

    public static final int REQUEST_CODE_ADDFRIEND = 1;
    /**
     * In memory only: IDs gathered from add-friend results during this fragment's life, read by
     * the adapter through getOptFriendIds, and empty again after each onCreate.
     */
    private Set<String> mOptFriendIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        mOptFriendIds = Sets.newHashSet();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acquaintances, container, false);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mContactSyncLayout = view.findViewById(R.id.layout_contact_sync);
        mContactSyncTextView = view.findViewById(R.id.text_contact_sync);

        mContentLayout = view.findViewById(R.id.layout_content);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setEmptyView(view.findViewById(R.id.view_emtpy));
        mProgressView = view.findViewById(R.id.view_progress);

        mContactSyncTextView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // With no earlier match only the sync prompt is visible. With a match both areas stay
        // hidden and the progress view stands in until the request callbacks reveal the content.
        if (!ConfigSet.getBoolean("has_matching_successed", false)) {
            mContactSyncLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        } else {
            mContactSyncLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.GONE);
            doLoadAcquaintancesFriendsTask();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_contact_sync: {
                showContactMatchingDialog();
                break;
            }
        }
    }

    private void doLoadAcquaintancesFriendsTask() {
        // The phone number goes in the query string while userId and type travel as POST
        // parameters, and ContactFriendsHttpResult tells the request how to parse the reply.
        final String url = String.format("http://api.example/ypw/friend/contactFriends.json?phone=%s", C.getPhone());
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", ConfigSet.getString("userid"));
        params.put("type", "1");

        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
                mProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                mProgressView.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);

                // A new adapter is built on each success, so a repeated load replaces the old list
                // rather than merging with it.
                ContactFriendsResult result = (ContactFriendsResult) obj;
                mAcquaintancesAdapter = new AcquaintancesAdapter(AcquaintancesFragment.this, result.friendList);
                mListView.setAdapter(mAcquaintancesAdapter);
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                // On failure only the progress view is hidden, which leaves the content area
                // hidden as well.
                mProgressView.setVisibility(View.GONE);
            }
        }, ContactFriendsHttpResult.class);
    }

    private void showContactMatchingDialog() {
        SbDialog.Builder builder = new SbDialog.Builder(mContext);
        builder.setTitle("启用通讯录匹配");
        builder.setMessage("启用手机通讯录匹配,才能时刻关注好友买了什么宝贝～\n您的通讯录将以加密形式保存在服务器，不做其他任何用途。");
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // no-op
            }
        });

        // Agreeing stores the consent flag before the upload starts, so the flag stays set even if
        // the upload fails.
        builder.setPositiveButton("立即启用", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ConfigSet.setBoolean("agree_contact_matched", true);

                new UploadContactTask().execute();
            }
        });

        Dialog dialog = builder.create();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Runs on the main thread from onPostExecute, and both flags are stored so the next init goes
     * straight to loading.
     */
    private void notifyContactMatchingSuccess() {
        Logger.d(TAG + " notifyContactMatchingSuccess ");

        ConfigSet.setBoolean("has_matching_successed", true);
        ConfigSet.setBoolean("agree_contact_matched", true);

        mContactSyncLayout.setVisibility(View.GONE);
        doLoadAcquaintancesFriendsTask();
    }

    private void notifyContactMatchingFailed() {
        Logger.d(TAG + " notifyContactMatchingFailed ");

        Toast.makeText(mContext, "匹配通讯录失败!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies from the add-friend screen are handled. Each returned ID is added
        // to the set, with duplicates collapsing, and the adapter then redraws so those rows show
        // as pending.
        if (requestCode == REQUEST_CODE_ADDFRIEND && resultCode == Activity.RESULT_OK) {
            ArrayList<String> userids = data.getStringArrayListExtra("activity_result_extra_userdata");
            Logger.d(TAG + " onActivityResult " + userids);
            // 屏蔽已操作过的好友
            for (String userid : userids) {
                mOptFriendIds.add(userid);
            }

            mAcquaintancesAdapter.notifyDataSetChanged();
        }
    }

    public Set<String> getOptFriendIds() {
        return mOptFriendIds;
    }

    private class UploadContactTask extends PoolAsyncTask<Void, Integer, Boolean> {

        /**
         * Shown for the whole upload and not cancelable, so the screen stays blocked until
         * onPostExecute dismisses it.
         */
        private SbProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new SbProgressDialog(mContext);
            progressDialog.setMessage("正在匹配通讯录....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread, and the returned boolean decides which notify method runs
            // afterwards.
            return ContactUploader.doSyncUploadContact();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            Logger.d(TAG + " UploadContactTask onPostExecute result:" + result);

            progressDialog.dismiss();

            if (result) {
                notifyContactMatchingSuccess();
            } else {
                notifyContactMatchingFailed();
            }
        }

    }
}
