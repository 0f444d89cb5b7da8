/*
 * Landing screen that first fetches initial configuration from the server and then decides what
 * the login button does. In one path the button sends a WeChat authorization request; in the other
 * it opens the phone login in LoginActivity. The skipWx flag carries that choice.
 * useLoginWithoutWx sets it either when the config has loginSkipWx equal to 1 or when WeChat is
 * not installed; a failed request leaves only the install check. Both the success and the failure
 * callbacks then fade in the login layout with startAnim. A local receiver for ACTION_WX_LOGIN is
 * registered in onCreate and removed in onDestroy.
 */
package me.pinv.pin.shaiba.modules.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilatia.wuyue.R;

import java.util.HashMap;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.shaiba.network.InitConfigHttpResult;
import me.pinv.pin.shaiba.modules.shaiba.network.InitConfigResult;
import me.pinv.pin.shaiba.modules.tourist.TouristActivity;
import me.pinv.pin.widget.font.FontTextView;

/**
 * 登录
 */
public class LandingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same action string as GuideActivity.ACTION_WX_LOGIN.
     */
    public static final String ACTION_WX_LOGIN = "me.pinv.pin.action.wx_login";
    private LinearLayout wxLogin;
    private LinearLayout loginLayout;
    private FontTextView skipLogin;
    private ImageView mWxIcon;
    private FontTextView mLoginText;
    /**
     * False means the login button starts WeChat authorization; only useLoginWithoutWx sets it, to
     * true, and nothing resets it.
     */
    private boolean skipWx = false;
    /**
     * Created when the activity object is constructed; onClick and both config callbacks use this
     * one instance.
     */
    IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
    private AlphaAnimation loginLayoutAnim;

    public void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        setContentView(R.layout.activity_landing);

        initUI();
        // startAnim is called from the success and failure callbacks of the config request.
        getInitConfigsInBackground();
        // Paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ACTION_WX_LOGIN));
    }

    private void initUI() {
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        wxLogin = (LinearLayout) findViewById(R.id.layout_wx_login);
        skipLogin = (FontTextView) findViewById(R.id.text_skip_login);
        mWxIcon = (ImageView) findViewById(R.id.img_wx);
        mLoginText = (FontTextView) findViewById(R.id.text_login);

        wxLogin.setOnClickListener(this);
        skipLogin.setOnClickListener(this);
    }

    private void startAnim() {
        // Made visible first, then faded from alpha 0 to 1 over 2000 ms.
        loginLayout.setVisibility(View.VISIBLE);
        loginLayoutAnim = new AlphaAnimation(0, 1);
        loginLayoutAnim.setDuration(2000);
        loginLayout.setAnimation(loginLayoutAnim);
        loginLayoutAnim.start();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wx_login:
                //微信注册登录

                if (!skipWx) {
                    // Without WeChat installed, the toast is shown and no request is sent.
                    if (!wxapi.isWXAppInstalled()) {
                        Toast.makeText(this, "你还有安装微信APP", Toast.LENGTH_LONG).show();
                        return;
                    }
                        wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
                        SendAuth.Req localReq = new SendAuth.Req();
                        localReq.scope = "snsapi_userinfo";
                        localReq.state = "none";
                        localReq.transaction = "login" + System.currentTimeMillis();
                        // The timestamp in transaction makes each request distinct.
                        wxapi.sendReq(localReq);
                }  else {
                    // Phone login path; unlike GuideActivity, this screen is not finished, so back
                    // returns here.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.text_skip_login:
                //跳过登录
                Intent intent = new Intent(this, TouristActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getInitConfigsInBackground() {

        // The current account fills the phone parameter; String.format writes a null account as
        // the text "null".
        String url = String.format("http://api.example/ypw/config/getInitConfigs.json?phone=%s", getCurrentOptAccount());
        HashMap<String, String> params = Maps.newHashMap();

        // The POST body is the empty map; the response is parsed with InitConfigHttpResult, and
        // the success callback receives the parsed object.
        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {

            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                // Example: loginSkipWx of 1 calls useLoginWithoutWx, so the button label becomes
                // "登录" and tapping it opens LoginActivity; when WeChat is also missing, the second
                // call sets the same state again.
                InitConfigResult initConfigResult = ((InitConfigResult) obj);
                try {
                    if (initConfigResult.loginSkipWx == 1) {
                        useLoginWithoutWx();
                    }
                    if (!wxapi.isWXAppInstalled()) {
                        useLoginWithoutWx();
                    }
                    startAnim();
                } catch (Exception e) {

                }
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMsg, Object obj) {
                // With no config available, only a missing WeChat app switches the button to phone
                // login.
                if (!wxapi.isWXAppInstalled()) {
                    useLoginWithoutWx();
                }
                startAnim();
            }
        }, InitConfigHttpResult.class);

    }

    /**
     * The login button leads to the phone login (LoginActivity) instead of WeChat.
     */
    private void useLoginWithoutWx() {
        // Read by onClick to choose LoginActivity over the WeChat request.
        skipWx = true;
        mLoginText.setText("登录");
        // Hides the WeChat icon so the button no longer shows it.
        mWxIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

}
