package com.prilatia.wuyue.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilatia.wuyue.R;

import java.util.Map;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.net.HttpsCommunication;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.shaiba.modules.login.LoginActivity;
import me.pinv.pin.support.log.Logger;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI mWeixinAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wx);
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        mWeixinAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeixinAPI.handleIntent(intent, this);
    }

    private void doWxLogin() {
        Logger.d(TAG + " doWxLogin ");
        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        }

        boolean isInstalled = mWeixinAPI.isWXAppInstalled();
        if (! isInstalled) {
            Toast.makeText(this, "你还有安装微信APP", Toast.LENGTH_LONG).show();
        } else {
            mWeixinAPI.registerApp("YOUR_WX_APP_ID");

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "random" + System.currentTimeMillis();

            mWeixinAPI.sendReq(req);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.d(TAG + " onReq " );
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.d(TAG + " onResp " + Thread.currentThread().getName() + " " +  baseResp.transaction);
        if (baseResp.transaction.startsWith("text")) {
            finish();
        } else if (baseResp.transaction.startsWith("webpage")) {
            String productId = "";
            String type = "";
            if (baseResp.transaction.indexOf("&") != -1) {
                productId = baseResp.transaction.substring("webpage".length(), baseResp.transaction.indexOf("&"));
                type = baseResp.transaction.substring(baseResp.transaction.indexOf("&") + 1);
            } else {
                productId = baseResp.transaction.substring("webpage".length(), baseResp.transaction.length());
            }
            Logger.d(TAG + " onResp productId:" + productId + " sns:" + type);
            doReportSnsShareSuccess(productId, type);
            finish();
        } else {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("me.pinv.pin.action.wx_login"));
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    Logger.d(TAG + " onResp resp:" + resp);
                    String code = resp.code;
                    Logger.d(TAG + " onResp transaction:" + resp.transaction +  " url:" + resp.url + " openId:" + resp.openId);
                    doGetWXUserInfoTask(code);
                    break;
                }
                default: {
                    Toast.makeText(this, "微信注册失败", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }

    private void doReportSnsShareSuccess(final String productId, final String sns) {
        new PoolAsyncTask<Object, Integer, BaseHttpResult>() {
            @Override
            protected BaseHttpResult doInBackground(Object... params) {
                String url = String.format("http://api.example/ypw/product/shareSuccess.json?phone=%s", getCurrentOptAccount());
                Map<String, String> param = Maps.newHashMap();
                param.put("type", sns);
                param.put("pid", productId);
                param.put("userId", getLoginUserId());
                return SbHttpClient.execute(url, param, BaseHttpResult.class);
            }
        }.execute();
    }

    private void doGetWXUserInfoTask(final String code) {
        new PoolAsyncTask<String, Integer, WXUserInfo>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected WXUserInfo doInBackground(String... params) {
                String code = params[0];
                try {
                    String accessTokenUrl = buildGetAccessTokenUrl(code);
                    String resultStr = HttpsCommunication.doExecuteGet(accessTokenUrl, null);
                    if (! TextUtils.isEmpty(resultStr)) {
                        WXTokenResult accessTokenResult = new WXTokenResult(resultStr);
                        if (accessTokenResult.openid == null)  {
                            return null;
                        } else {
                            String userInfoUrl = buildGetWXUserInfoUrl(accessTokenResult.accessToken, accessTokenResult.openid);
                            resultStr = HttpsCommunication.doExecuteGet(userInfoUrl, null);
                            if (! TextUtils.isEmpty(resultStr)) {
                                return new WXUserInfo(resultStr);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.w(TAG + " doGetWXUserInfoTask ", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(WXUserInfo wxUserInfo) {
                Logger.v(TAG + " onPostExecute doGetWXUserInfoTask " + wxUserInfo);
                if (wxUserInfo != null) {
                    Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
                    intent.putExtra("extra_wxuserinfo", wxUserInfo);
                    startActivity(intent);
                } else {
                    Toast.makeText(WXEntryActivity.this, "获取微信个人信息失败", Toast.LENGTH_LONG).show();
                }
                finish();
            }

        }.execute(code);
    }

    private String buildGetWXUserInfoUrl(String accessToken, String openId) {
        return "https://api.weixin.qq.com/sns/userinfo?access_token="+ accessToken + "&openid=" + openId +"&lang=zh_CN";
    }

    private String buildGetAccessTokenUrl(String code) {
        return "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
    }
}
