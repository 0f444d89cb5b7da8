package me.pinv.pin.shaiba.modules.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;
import com.prilatia.wuyue.wxapi.WXUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.modules.profile.network.ProfileUploadHttpResult;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.interest.InterestActivity;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.login.network.UserInfoHttpResult;
import me.pinv.pin.shaiba.modules.login.network.UserInfoResult;
import me.pinv.pin.shaiba.modules.settings.profile.ProfileSettingActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.ContactUploader;

public class ValidateCodeFragment extends BaseUIFragment implements View.OnClickListener {
    private static final String      SMS_ACTION             = "android.provider.Telephony.SMS_RECEIVED";
    private static final int         VALIDATE_CODE_INTERVAL = 60;

    /**
     * 传进来的参数
     */
    private String                   mArgsPhone;
    private WXUserInfo               mArgsWXUserInfo;
    /**
     * View
     */
    private TextView                 mPhoneNumberTextView;
    private EditText                 mValidateCodeEditText;
    private TextView                 mSendTextView;
    private TextView                 mOkButton;
    /**
     * 剩余时间
     */
    private static int               mInterval              = VALIDATE_CODE_INTERVAL;
    private int                      INTERVAL_MESSAGE       = 1;
    private boolean                  isDestroyed            = false;
    private BroadcastReceiver        mSMSReceiver           = new BroadcastReceiver() {

                                                                @Override
                                                                public void onReceive(Context context, Intent intent) {
                                                                    if (SMS_ACTION.equals(intent.getAction())) {
                                                                        SmsMessage[] msg = null;
                                                                        Bundle bundle = intent.getExtras();
                                                                        if (bundle != null) {
                                                                            Object[] pdus = (Object[]) bundle.get("pdus");
                                                                            if (pdus != null) {
                                                                                msg = new SmsMessage[pdus.length];
                                                                                try {
                                                                                    for (int i = 0; i < pdus.length; i++) {
                                                                                        msg[i] = SmsMessage
                                                                                                .createFromPdu((byte[]) pdus[i]);
                                                                                    }
                                                                                } catch (NullPointerException e) {
                                                                                    e.printStackTrace();
                                                                                } catch (OutOfMemoryError e) {
                                                                                    e.printStackTrace();
                                                                                    return;
                                                                                }
                                                                            }
                                                                            String body = msg[0].getMessageBody();
                                                                            String validateCode = filterRegisterSms(body);
                                                                            if (validateCode != null) {
                                                                                mValidateCodeEditText
                                                                                        .setText(validateCode);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // 取出参数
        Bundle arguments = getArguments();
        mArgsPhone = arguments.getString("extra_phone");
        mArgsWXUserInfo = (WXUserInfo) arguments.getSerializable("extra_wxuserinfo");
        Logger.d(TAG + " " + mArgsWXUserInfo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_validate_code, container, false);

        mPhoneNumberTextView = (TextView) view.findViewById(R.id.text_phone_number);
        mValidateCodeEditText = (EditText) view.findViewById(R.id.edit_validate_code);
        mSendTextView = (TextView) view.findViewById(R.id.text_resend);
        mOkButton = (TextView) view.findViewById(R.id.btn_ok);

        mPhoneNumberTextView.append(mArgsPhone);
        mSendTextView.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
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

        /**
         * 注册广播接受短信
         */
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction(SMS_ACTION);
        getActivity().registerReceiver(mSMSReceiver, smsFilter);
        /**
         * 设置验证码获取间隔
         */
        setValidateCodeInterval();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mSMSReceiver);
        mHandler.removeMessages(INTERVAL_MESSAGE);
        isDestroyed = true;
        mInterval = VALIDATE_CODE_INTERVAL;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // 验证手机
        case R.id.btn_ok:
            doValidateCodeTask();
            break;
        // 获取验证码，发送短信
        case R.id.text_resend:
            doSmsReSendTask();
            break;
        default:
            break;
        }
    }

    private void doSmsReSendTask() {
        // 设置重新获取验证码时间
        setValidateCodeInterval();

        String url = String.format("http://api.example/ypw/user/resendRegCode.json?phone=%s", mArgsPhone);
        Map<String, String> params = Maps.newHashMap();
        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {

            }

            @Override
            public void onHttpRequestSuccess(Object object) {

            }

            @Override
            public void onHttpRequestFailed(String code, String msg, Object object) {

            }
        }, BaseHttpResult.class);
    }

    private void setValidateCodeInterval() {
        mSendTextView.setText(getString(R.string.resend_validate_code, mInterval));
        if (mInterval > 0) {
            mSendTextView.setClickable(false);
        }
        Message msg = mHandler.obtainMessage(INTERVAL_MESSAGE);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mInterval--;
            if (!isDestroyed) {
                if (mInterval > 0) {
                    mSendTextView.setText(getString(R.string.resend_validate_code, mInterval));
                    Message message = obtainMessage();
                    sendMessageDelayed(message, 1000);
                    /**
                     * 不显示下划线
                     */
                    mSendTextView.getPaint().setFlags(0);
                    mSendTextView.setTextColor(getResources().getColor(R.color.validate_code_resend_color_disable));
                    mSendTextView.setClickable(false);
                } else {
                    mSendTextView.setText(R.string.can_validate_code);
                    mSendTextView.setClickable(true);
                    /**
                     * 显示下划线
                     */
                    mSendTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    mSendTextView.setTextColor(getResources().getColor(R.color.validate_code_resend_color_enable));
                    mInterval = VALIDATE_CODE_INTERVAL;
                }
            }
        }

    };

    private String filterRegisterSms(String sms) {
        String codeMatches = "\\d\\d\\d\\d\\d\\d";
        String code = null;
        Pattern pat = Pattern.compile(codeMatches);
        Matcher mat = pat.matcher(sms);
        if (mat.find()) {
            code = mat.group(0);
        }
        return code;
    }

    private void doValidateCodeTask() {
        /**
         * 获取输入的验证码
         */
        final String code = mValidateCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        }

        new PoolAsyncTask<String, Integer, UserInfoHttpResult>() {
            private SbProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new SbProgressDialog(mContext);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected UserInfoHttpResult doInBackground(String... args) {
                /**
                 * 验证成功 返回会员信息
                 */
                UserInfoHttpResult httpResult = doHttpValidateCode(code);
                Logger.v(TAG + " doValidateCodeTask " + httpResult);
                if (httpResult != null && !httpResult.isFailed()) {
                    UserInfo userInfo = httpResult.data.user;
                    /**
                     * head_image null 失败，进入另一个页面，设置head_image 验证码成功
                     */
                    if (userInfo == null || TextUtils.isEmpty(userInfo.headImage) || TextUtils.isEmpty(userInfo.nick)) {
                        /**
                         * 向服务器上传用户信息
                         */
                        ProfileUploadHttpResult profileUploadHttpResult = doHttpUploadUserInfo();
                        Logger.v(TAG + " doValidateCodeTask " + profileUploadHttpResult);
                        if (profileUploadHttpResult == null || profileUploadHttpResult.isFailed()) {
                            return null;
                        }
                    }
                    return httpResult;
                }
                return null;
            }

            @Override
            protected void onPostExecute(UserInfoHttpResult httpResult) {
                dialog.dismiss();
                if (httpResult == null || httpResult.isFailed()) {
                    Toast.makeText(mContext, "获取微信个人信息失败", Toast.LENGTH_LONG).show();
                } else {
                    notifyValidateCodeSuccess(httpResult.data.user, httpResult.data.subscribeTags);
                }
            }

        }.execute(code);
    }

    private UserInfoHttpResult doHttpValidateCode(String code) {
        String url = String.format("http://api.example/ypw/user/validate.json?phone=%s", mArgsPhone);
        HashMap<String, String> params = Maps.newHashMap();
        params.put("code", code);

        return SbHttpClient.execute(url, params, UserInfoHttpResult.class);
    }

    private ProfileUploadHttpResult doHttpUploadUserInfo() {
        String url = String.format("http://api.example/ypw/user/setUserInfo.json?phone=%s", mArgsPhone);
        HashMap<String, String> params = Maps.newHashMap();
        if (mArgsWXUserInfo != null) {
            params.put("nick", mArgsWXUserInfo.nickname);
            params.put("sex", "" + mArgsWXUserInfo.sex);
            params.put("headUrl", mArgsWXUserInfo.headimgurl);
            params.put("location", mArgsWXUserInfo.country + " " + mArgsWXUserInfo.province + " " + mArgsWXUserInfo.city);
            params.put("userOpenId", mArgsWXUserInfo.openid);
        }

        return SbHttpClient.execute(url, params, ProfileUploadHttpResult.class);
    }

    private void notifyValidateCodeSuccess(UserInfo userInfo, int subscribe) {
        /**
         * 存入已经验证手机的标志 以后不需要再次验证
         */
        ConfigSet.setBoolean("verify_phone", true);
        ConfigSet.setString("phone", mArgsPhone);
        ContactUploader.uploadContactAsync();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.headImage) && !TextUtils.isEmpty(userInfo.nick)) {
            /**
             * 不需要再填写用户信息
             */
            ConfigSet.setBoolean("fill_info", true);
            ConfigSet.setString("head_image", userInfo.headImage);
            ConfigSet.setString("nickname", userInfo.nick);
            ConfigSet.setInt("sex", userInfo.sex);
            ConfigSet.setString("userid", userInfo.userId);
        } else {
            /**
             * 需要继续填写用户信息
             */
            if (mArgsWXUserInfo != null) {
                Logger.d(TAG + " notifyValidateCodeSuccess userInfo null ");
                ConfigSet.setBoolean("fill_info", true);
                ConfigSet.setString("head_image", mArgsWXUserInfo.headimgurl);
                ConfigSet.setString("nickname", mArgsWXUserInfo.nickname);
                ConfigSet.setInt("sex", mArgsWXUserInfo.sex);
                ConfigSet.setString("userid", userInfo.userId);
            } else {
                ConfigSet.setString("userid", userInfo.userId);
                Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
                intent.putExtra("extra_is_first_setting", true);
                startActivity(intent);
                return;
            }
        }
        if (subscribe == 1) {
            // 已经关注了
            startActivity(new Intent(mContext, ShaibaActivity.class));
            getActivity().finish();
        } else {
            // 未关注,显示订阅页面
            startActivity(new Intent(mContext, InterestActivity.class));
            getActivity().finish();
        }
    }

    private void gotoTimelinePage() {
        startActivity(new Intent(mContext, InterestActivity.class));
        getActivity().finish();
    }

    private void gotoNextPage(ArrayList<UserInfo> recommendedUsers) {
        startActivity(new Intent(mContext, InterestActivity.class));
        getActivity().finish();

    }

}
