/*
 * Collects a phone number and starts the login flow with it. onCreate keeps a WXUserInfo passed in
 * the arguments, onCreateView inflates the form and routes the button click through onClick to
 * login, and login posts a registration request. When that request succeeds, it opens
 * ValidateCodeActivity with the phone number and that WXUserInfo. mPhoneNumberEdit and
 * mArgsWXUserInfo are the state shared between these steps, so the view must exist before login
 * runs.
 */
package me.pinv.pin.shaiba.modules.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.prilatia.wuyue.R;
import com.prilatia.wuyue.wxapi.WXUserInfo;

import java.util.HashMap;
import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class LoginFragment extends BaseUIFragment implements View.OnClickListener {

    private EditText mPhoneNumberEdit;

    /**
     * Null when the fragment has no arguments or the key is absent; it is forwarded unchanged to
     * ValidateCodeActivity, whose EXTRA_WXUSERINFO uses the same key string.
     */
    private WXUserInfo mArgsWXUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgsWXUserInfo = (WXUserInfo) bundle.getSerializable("extra_wxuserinfo");
        }
        Logger.d(TAG + " onCreate " + mArgsWXUserInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void loadPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();
        if (!TextUtils.isEmpty(number)) {
            mPhoneNumberEdit.setText(number);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentContainer = inflater.inflate(R.layout.fragment_login, container, false);
        mPhoneNumberEdit = (EditText) contentContainer.findViewById(R.id.edit_phone_number);
        contentContainer.findViewById(R.id.btn_login).setOnClickListener(this);
        return contentContainer;
    }

    private void login() {
        // Captured as final so the success callback sends the exact number that was submitted,
        // even if the field changes while the request is running.
        final String phoneNumber = mPhoneNumberEdit.getText().toString();
        // Only an empty field is rejected; any other text, including spaces only, is sent to the
        // server.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getActivity(), "Input valid...", Toast.LENGTH_SHORT).show();
        } else {
            // The keyboard is hidden before the progress dialog appears over the form.
            InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(mPhoneNumberEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // The number is percent-encoded for the query string, so an input such as "+86 138"
            // becomes "%2B86%20138" instead of breaking the URL.
            String url = String.format("https://app.example/ypw/user/register.json?phone=%s", Uri.encode(phoneNumber));
            Map<String, String> map = new HashMap<>();
            map.put("userType", "1");
            map.put("device", AppUtil.getDeviceBrand());
            map.put("platform", "android");
            map.put("osVersion", AppUtil.getAndroidVersionCode());
            map.put("versionName", AppUtil.getVersionName(mContext));
            // Concatenating with an empty string turns the version code into the string value the
            // map requires.
            map.put("versionCode", AppUtil.getVersionCode(mContext) + "");
            map.put("deviceCode", "1");
            // Push-binding ids saved earlier in ConfigSet; if none were stored, both are sent as
            // empty strings.
            String userId = ConfigSet.getString("bind_baidu_push_userid", "");
            String channel_id = ConfigSet.getString("bind_baidu_push_channelId", "");
            map.put("yunId", userId);
            map.put("channelId", channel_id);
            uiAsyncHttpPostRequest(url, map, new HttpRequestListener() {

                // Created in onPreHttpRequest and dismissed in both result callbacks, so those
                // callbacks depend on the pre-request hook having run first.
                SbProgressDialog dialog;

                @Override
                public void onPreHttpRequest(final GsonRequest request) {
                    dialog = new SbProgressDialog(mContext);
                    dialog.setMessage("正在登录...");
                    // Cancelling the dialog also cancels the pending request, so no result
                    // callback should act on an abandoned login.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            request.cancel();
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onHttpRequestSuccess(Object object) {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), ValidateCodeActivity.class);
                    intent.putExtra(ValidateCodeActivity.EXTRA_PHONE, phoneNumber);
                    intent.putExtra(ValidateCodeActivity.EXTRA_WXUSERINFO, mArgsWXUserInfo);
                    startActivity(intent);
                    // Finishing the host activity removes the login screen from the back stack, so
                    // going back from code validation does not return here.
                    getActivity().finish();
                }

                @Override
                public void onHttpRequestFailed(String errorMethod, String requestKey, Object errorObject) {
                    dialog.dismiss();
                    // Appends requestKey to the failure text; the user stays on this screen and
                    // can tap the button again to retry.
                    Toast.makeText(mContext, "注册失败" + requestKey, Toast.LENGTH_SHORT).show();
                }
            }, BaseHttpResult.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
        }
    }

}
