/*
 * Four-page onboarding pager: three image pages and a last page with a login button and a skip
 * link. A ViewPager shows views built once in buildSplashViews through SplashAdapter, and
 * onPageSelected keeps the dot indicator in step with the page, hiding it on the last page. Both
 * last-page actions record the splash as shown. Skip opens ShaibaActivity, while login sends a
 * WeChat SDK authorization request and finishes the activity only when the app is installed.
 */
package me.pinv.pin.shaiba.modules.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.modules.detail.widget.IndicatorView;
import me.pinv.pin.storage.ConfigSet;

/**
 * 应用引导页
 */
public class SplashFragment extends BaseUIFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private SplashAdapter mSplashAdapter;
    private IndicatorView mIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mIndicatorView = (IndicatorView) view.findViewById(R.id.dots);
        // The count of 4 matches the four views from buildSplashViews and the index 3 check in
        // onPageSelected, so changing the number of pages means updating all three.
        mIndicatorView.setDotCount(4);
        mIndicatorView.setCurrentDot(0);
        mSplashAdapter = new SplashAdapter(buildSplashViews());
        mViewPager.setAdapter(mSplashAdapter);
        mViewPager.setOnPageChangeListener(this);
        return view;
    }

    /**
     * Pages 1 to 3 share one layout and differ only in image and background color. Page 4 uses
     * another layout whose two controls are routed to onClick. Views are inflated without a parent
     * because the adapter adds them to the pager itself.
     */
    private List<View> buildSplashViews() {
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        List<View> views = new ArrayList<>();
        // 1
        View splashView1 = mInflater.inflate(R.layout.layout_splash_item_1, null);
        ((ImageView) (splashView1.findViewById(R.id.image_content))).setImageResource(R.drawable.ic_splash_1);
        splashView1.setBackgroundColor(0xffffc3ba);
        views.add(splashView1);

        // 2
        View splashView2 = mInflater.inflate(R.layout.layout_splash_item_1, null);
        ((ImageView) (splashView2.findViewById(R.id.image_content))).setImageResource(R.drawable.ic_splash_2);
        splashView2.setBackgroundColor(0xff84a2d4);
        views.add(splashView2);

        // 3
        View splashView3 = mInflater.inflate(R.layout.layout_splash_item_1, null);
        ((ImageView) (splashView3.findViewById(R.id.image_content))).setImageResource(R.drawable.ic_splash_3);
        splashView3.setBackgroundColor(0xffb3d1c5);
        views.add(splashView3);

        // 4
        final View splashView4 = mInflater.inflate(R.layout.fragment_guide, null);
        splashView4.findViewById(R.id.layout_wx_login).setOnClickListener(this);
        splashView4.findViewById(R.id.text_skip_login).setOnClickListener(this);
        views.add(splashView4);
        return views;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_skip_login:
                notifySplashEnd();
                startActivity(new Intent(mContext, ShaibaActivity.class));
                getActivity().finish();
                break;
            case R.id.layout_wx_login:
                // The splash is marked as shown before the install check, so it stays marked even
                // when only the toast appears and the user remains on this page.
                notifySplashEnd();
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", true);
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(mContext, "你还有安装微信APP", Toast.LENGTH_LONG).show();
                } else {
                    // The request asks for the snsapi_userinfo scope. Nothing here waits for a
                    // reply, because the activity is finished right after the request is sent.
                    api.registerApp("WX_APP_ID_PLACEHOLDER");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "none";
                    req.transaction = "111";
                    api.sendReq(req);
                    getActivity().finish();
                }
                break;
        }
    }

    private void notifySplashEnd() {
        ConfigSet.setBoolean("is_showed", true);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Index 3 is the last page. The indicator is hidden there, but setCurrentDot still runs
        // for every position.
        if (position == 3) {
            mIndicatorView.setVisibility(View.INVISIBLE);
        } else {
            mIndicatorView.setVisibility(View.VISIBLE);
        }
        mIndicatorView.setCurrentDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Adapter over a fixed list of prebuilt views. Each page's key object is its own view, so
     * isViewFromObject compares by identity. Pages are added to and removed from the container
     * instead of being rebuilt, so the same view can be shown again after it has been destroyed.
     */
    private static class SplashAdapter extends PagerAdapter {

        private List<View> mViews;

        public SplashAdapter(List<View> views) {
            mViews = views;
        }

        @Override

        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position));

            return mViews.get(position);
        }
    }
}
