/*
 * Runs the add-friend screen, where the user can skip to ShaibaActivity, open friend search, open
 * AcquaintancesActivity, or invite friends through WeChat. The WeChat row opens an ActionSheet,
 * and the chosen index decides whether doWxSnsShare posts to the timeline or to a chat session.
 * The share runs in an AsyncTask that builds a webpage message from WxUtil's share config while a
 * progress dialog is shown. The contact-matching dialog stores a consent flag and starts
 * UploadContactTask, which either stores success flags and opens ContactFriendActivity or shows a
 * failure toast. mActionSheet is shared with onBackPressed so that back presses reach an open
 * sheet first.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilatia.wuyue.R;
import com.prilatia.wuyue.wxapi.WxUtil;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.dialog.ActionSheet;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.shaiba.network.InitConfigResult;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.ContactUploader;

public class AddFriendFragment extends BaseUIFragment implements View.OnClickListener {
    private View mSkipView;
    private View mSearchView;

    /**
     * Set by init once the activity exists; doWxSnsShare creates its own local instance instead of
     * reading this field.
     */
    private IWXAPI mWXApi;
    /**
     * Stays null until the WeChat row is first tapped, which is why onBackPressed checks for null.
     */
    private ActionSheet mActionSheet;


    public AddFriendFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_addfriend, container, false);
        mSkipView = view.findViewById(R.id.btn_skip);
        mSearchView = view.findViewById(R.id.layout_search);

        mSkipView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);

        // Cancel finishes the whole host activity rather than just removing this fragment.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.layout_wx_friend_item).setOnClickListener(this);
        view.findViewById(R.id.layout_friend_item).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        // The app is registered with the SDK only when WeChat is installed; otherwise the api
        // object is kept unregistered.
        if (mWXApi.isWXAppInstalled()) mWXApi.registerApp("YOUR_WX_APP_ID");
    }

    private boolean showContextMenu() {
        mActionSheet = ActionSheet.newActionSheet(
                new CharSequence[]{"邀请朋友圈好友", "邀请微信好友"},
                new ActionSheet.OnClickListener() {
                    @Override
                    public void onClick(ActionSheet as, int which) {
                        // Index 0 (first label) shares to the timeline and index 1 shares to a
                        // single chat; any other index does nothing.
                        if (which == 0) doWxSnsShare(true);
                        else if (which == 1) doWxSnsShare(false);
                    }
                }, null);
        mActionSheet.show(getFragmentManager());
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when no sheet has been created, so default back handling proceeds;
        // otherwise the sheet decides whether it consumed the press.
        return mActionSheet != null && mActionSheet.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // Finishing after starting ShaibaActivity keeps this screen out of the back stack.
                startActivity(new Intent(mContext, ShaibaActivity.class));
                getActivity().finish();
                break;
            case R.id.layout_search:
                startActivity(new Intent(mContext, SearchFriendActivity.class));
                break;
            case R.id.layout_friend_item:
                startActivity(new Intent(mContext, AcquaintancesActivity.class));
                break;
            case R.id.layout_wx_friend_item:
                showContextMenu();
                break;
            default:
                break;
        }
    }

    /**
     * wxSns true targets the WeChat timeline and false targets a one-to-one chat session.
     */
    private void doWxSnsShare(final boolean wxSns) {
        new AsyncTask<Object, Integer, Boolean>() {
            SbProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                // Created in onPreExecute, so it is built and shown on the main thread before the
                // background work begins.
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                IWXAPI mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
                if (!mWXApi.isWXAppInstalled()) {
                    // Toasts must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "你还有安装微信APP", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Returning early skips the share entirely, so onPostExecute still runs and
                    // dismisses the dialog.
                    return false;
                }

                mWXApi.registerApp("YOUR_WX_APP_ID");
                InitConfigResult.WxShareConfig config = WxUtil.getConfig();
                WXWebpageObject webpage = new WXWebpageObject();
                // The "&" separator assumes wapUrl already has a query string; the current
                // millisecond time makes each shared URL distinct, e.g. "...?a=1" becomes
                // "...?a=1&requestId=1234567890".
                webpage.webpageUrl = config.wapUrl
                        + "&requestId=" + System.currentTimeMillis();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = config.title;
                msg.description = config.description;
                // The thumbnail bytes are produced by WxUtil from the config's productUrl on this
                // background thread.
                msg.thumbData = WxUtil.buildThumbByteArray(config.productUrl);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction tag is built by WxUtil from the "webpage" prefix and identifies
                // this request to the SDK.
                req.transaction = WxUtil.buildTransaction("webpage");
                req.message = msg;
                req.scene = wxSns ? SendMessageToWX.Req.WXSceneTimeline :
                        SendMessageToWX.Req.WXSceneSession;
                mWXApi.sendReq(req);

                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The dialog is dismissed only while mContext is non-null.
                if (mContext != null) {
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    private String addRequestId(final String url) {
        return null;
    }

    /**
     * Reads the raw "wx_share_configs" string from ConfigSet and parses it into a WxShareConfig;
     * if construction throws, the exception is swallowed and null is returned.
     */
    private InitConfigResult.WxShareConfig getConfig() {
        InitConfigResult.WxShareConfig config = null;
        try {
            String raw = ConfigSet.getString("wx_share_configs");
            if (TextUtils.isEmpty(raw)) {
            }
            config = new InitConfigResult.WxShareConfig(raw);
        } catch (Exception e) {
        }
        return config;
    }

    /**
     * Asks for consent to contact matching in a dialog that can't be dismissed by back or outside
     * taps, so one of the two buttons must be chosen; "later" closes it without side effects.
     */
    private void showContactMatchingDialog(){
        SbDialog.Builder builder = new SbDialog.Builder(mContext);

        builder.setTitle("启用通讯录匹配");
        builder.setMessage("启用手机通讯录匹配,才能时刻关注好友买了什么宝贝～\n" +
                "您的通讯录将以加密形式保存在服务器，不做其他任何用途。");
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setPositiveButton("立即启用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The consent flag is stored before the upload starts, so it remains true even if
                // matching later fails.
                ConfigSet.setBoolean("agree_contact_matched", true);
                new UploadContactTask().execute();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void notifyContactMatchingSuccess(){
        Logger.d(TAG + " notifyContactMatchingSuccess ");
        // Success sets both flags; the consent flag is written again in case it was not set
        // through the dialog path.
        ConfigSet.setBoolean("has_matching_successed", true);
        ConfigSet.setBoolean("agree_contact_matched", true);
        startActivity(new Intent(mContext, ContactFriendActivity.class));
    }

    private void notifyContactMatchingFailed(){
        Logger.d(TAG+" notifyContactMatchingFailed ");
        Toast.makeText(mContext, "匹配通讯录失败!", Toast.LENGTH_LONG).show();
    }

    /**
     * Inner, non-static task so onPostExecute can call the fragment's notify methods directly.
     */
    private class UploadContactTask extends PoolAsyncTask<Void, Integer, Boolean> {

        private SbProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new SbProgressDialog(mContext);
            progressDialog.setMessage("正在匹配通讯录....");
            // Non-cancelable so the user cannot leave the progress state while the synchronous
            // upload is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... l) {
            // The upload call blocks, which is why it runs in doInBackground; its Boolean decides
            // which notify method runs.
            return ContactUploader.doSyncUploadContact();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.d(TAG + " UploadContactTask onPostExecute result:" + result);
            // Dismissed before branching so the dialog closes on both the success and the failure
            // path.
            progressDialog.dismiss();
            if (result) {
                notifyContactMatchingSuccess();
            } else {
                notifyContactMatchingFailed();
            }
        }
    }

}
