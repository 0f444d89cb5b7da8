/*
 * Runs the opening guide screen: it animates the logo and the login row in and offers WeChat login
 * or skipping to the tourist screen. onCreate registers a local receiver for ACTION_WX_LOGIN and
 * posts a message whose handler sets the logo image and starts the entry animation. In that
 * animation the logo rises mTransferY dp, the login row fades in and the shadow fades to half
 * opacity. Each time window focus changes, the shadow's top margin is recomputed from the content
 * height using the same mTransferY, so the shadow and the risen logo stay aligned. When a
 * broadcast with the login action arrives, the screen closes; the receiver is removed in
 * onDestroy.
 */
package me.pinv.pin.shaiba.modules.login;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilatia.wuyue.R;
import com.prilatia.wuyue.wxapi.WXUserInfo;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.shaiba.modules.tourist.TouristActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class GuideActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Same action string as LandingActivity.ACTION_WX_LOGIN, so one local broadcast with it
     * reaches both screens' receivers.
     */
    public static final String ACTION_WX_LOGIN = "me.pinv.pin.action.wx_login";

    private ImageView mLogoView;
    private ImageView mLogoShadowImageView;
    private View mWXLoginView;
    private View mSkipLoginView;

    private View mRegLayout;

    /**
     * Distance in dp that the logo rises; locationShadowView uses it too, so changing it moves the
     * logo and the shadow together.
     */
    private int mTransferY = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_guide);
        initUI();

        // Paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ACTION_WX_LOGIN));

        startLogoEnterAnim();
    }

    private void initUI() {
        mLogoView = (ImageView)findViewById(R.id.image_logo);
        mLogoShadowImageView = (ImageView)findViewById(R.id.image_logo_shadow);
        mWXLoginView = findViewById(R.id.layout_wx_login);
        mSkipLoginView = findViewById(R.id.text_skip_login);
        mRegLayout = findViewById(R.id.layout_reg);
        mWXLoginView.setOnClickListener(this);
        mSkipLoginView.setOnClickListener(this);
    }

    private void locationShadowView(int windowHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLogoShadowImageView.getLayoutParams();
        //topMargin = 窗口高度/2 + (48 - mTransferY)dp
        int topMargin = windowHeight / 2 + AppUtil.dp2px(this, 48 - mTransferY) + AppUtil.dp2px(this, 0.0f);
        Logger.d(TAG+" locationShadowView windowHeight:"+windowHeight+" topMargin:"+topMargin);
        // The new margin is written into the view's existing layout params object.
        layoutParams.topMargin = topMargin;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //关闭启动页
            finish();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Measures the drawable area of the window's content view, which is only laid out once the
        // window has focus, and does so again on every focus change.
        Rect rect = new Rect();
        Window window = getWindow();
        View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        contentView.getDrawingRect(rect);

        locationShadowView(rect.height());
    }

    private void startLogoEnterAnim() {
        // Sending through the handler defers the logo setup to the main looper, so it runs after
        // onCreate has returned; arg1 is not read in handleMessage.
        Message message = mHandler.obtainMessage();
        message.arg1 = 0;
        mHandler.sendMessage(message);
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sets the logo image just before the rise animation starts.
            mLogoView.setBackgroundResource(R.drawable.app_logo_200px);
            notifyLogoEnterAnimFinish();
        }
    };

    private void notifyLogoEnterAnimFinish() {
        Logger.d(TAG+" notifyLogoEnterAnimFinish ");
        // With a single value, the logo animates from its current translationY to -mTransferY dp,
        // that is, 120 dp upward over 1000 ms, slowing as it goes.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLogoView, "translationY", -AppUtil.dp2px(this, mTransferY));
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(1000);

        ObjectAnimator regAlphaAnimator = ObjectAnimator.ofFloat(mRegLayout, "alpha", 0.0f, 1.0f).setDuration(1000);
        regAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the fade starts, so the row appears at alpha 0 rather than
                // popping in fully drawn.
                mRegLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ObjectAnimator alphaDowAniamtor = ObjectAnimator.ofFloat(mLogoShadowImageView, "alpha", 0.0f, 0.5f).setDuration(1000);
        // The 500 ms delay plus the 1000 ms duration ends the shadow fade at 1500 ms, after the
        // rise and the row fade, which end at 1000 ms.
        alphaDowAniamtor.setStartDelay(500);
        alphaDowAniamtor.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // All three start together; each child's own start delay still applies within the set.
        animatorSet.playTogether(objectAnimator,regAlphaAnimator,alphaDowAniamtor);
        animatorSet.start();
    }

    private void startLogoAnim() {
        // A different sequence: the logo fades in and shrinks from 5x to 1x in the first 1000 ms;
        // then it rises 80 dp while the login row fades in, ending at 2000 ms.
        int duration = 1000;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mLogoView, "alpha", 0.0f, 1.0f).setDuration(duration);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mLogoView, "scaleX", 5.0f, 1.0f).setDuration(duration);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mLogoView, "scaleY", 5.0f, 1.0f).setDuration(duration);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLogoView, "translationY", -AppUtil.dp2px(this, 80.0f));
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(1000);
        objectAnimator.setStartDelay(duration);

        ObjectAnimator regAlphaAnimator = ObjectAnimator.ofFloat(mRegLayout, "alpha", 0.0f, 1.0f).setDuration(1000);
        regAlphaAnimator.setStartDelay(1000);
        regAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRegLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator, objectAnimator, regAlphaAnimator);
        // An interpolator set on the AnimatorSet replaces each child's own, so every animation in
        // the set uses this deceleration.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The logo is shown when the set starts, so the fade begins from alpha 0.
                mLogoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_wx_login:
                //微信注册登录
                IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
                if (!api.isWXAppInstalled()){
                    Toast.makeText(this, "你还有安装微信APP", Toast.LENGTH_LONG).show();
                    return;
                }
                api.registerApp("WX_APP_ID_PLACEHOLDER");
                SendAuth.Req localReq = new SendAuth.Req();
                localReq.scope = "snsapi_userinfo";
                localReq.state = "none";
                // The timestamp makes the transaction id different for each tap.
                localReq.transaction = "login" + System.currentTimeMillis();
                api.sendReq(localReq);
                break;
            case R.id.text_skip_login:
                //跳过登录
                Intent intent = new Intent(this, TouristActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    //本机没有安装微信的时候模拟登录流程
    private void noWeixinSimulateLogin() {
        // Builds a WXUserInfo with fixed values, passes it to LoginActivity under
        // "extra_wxuserinfo", and then closes this screen.
        WXUserInfo wxUserInfo = new WXUserInfo();
        wxUserInfo.nickname = "狮子";
        wxUserInfo.sex = 1;
        wxUserInfo.headimgurl = "http://g3.ykimg.com/0130391F4552DD26EA3FD008BFC0EDE4B04127-C0CE-AD2D-EFEF-8DBA3CD3B801";

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("extra_wxuserinfo", wxUserInfo);
        startActivity(intent);
        finish();
    }
}
