/*
 * Splash screen with one wide image that slides back and forth without end, plus a next button
 * that records the splash as shown and opens the landing screen. onCreateView finds the views,
 * onActivityCreated sizes the image and starts the animation, and onDestroyView stops the
 * animation and drops the image reference.
 */
package me.pinv.pin.shaiba.modules.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.utils.AppUtil;

public class Splash2Fragment extends BaseUIFragment implements View.OnClickListener {

    private ImageView mImageView;
    private View mNextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash2, container, false);
        mImageView = (ImageView) view.findViewById(R.id.imageview);
        mNextView = view.findViewById(R.id.layout_next);
        mNextView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int screenWidth = AppUtil.getScreenWidth(mContext);

        // The image is three screens wide with a 2000:900 ratio, so a 1080 px screen gives 3240 px
        // wide and 3240*900/2000 = 1458 px high. The cast assumes the image's parent is a
        // LinearLayout.
        int imageWidth = screenWidth * 3;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
        layoutParams.width = screenWidth * 3;
        layoutParams.height = layoutParams.width * 900 / 2000;
        mImageView.setLayoutParams(layoutParams);
        // Slides the image horizontally from +screenWidth to -screenWidth and back again under
        // REVERSE mode, at a constant speed.
        TranslateAnimation animation = new TranslateAnimation(screenWidth, -screenWidth, 0, 0);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        // Each pass lasts screenWidth*100 ms, for example 108000 ms on a 1080 px screen. The pass
        // covers 2*screenWidth, so the image moves at about 20 px per second whatever the width.
        animation.setDuration(screenWidth * 1000 / 10);
        animation.setInterpolator(new LinearInterpolator());
        mImageView.startAnimation(animation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mImageView.clearAnimation();
        mImageView.removeCallbacks(null);
        mImageView = null;
    }

    @Override
    public void onClick(View v) {
        // The same is_showed flag is set by SplashFragment. Finishing the activity removes the
        // splash from the back stack.
        ConfigSet.setBoolean("is_showed",true);
        startActivity(new Intent(mContext, LandingActivity.class));
        getActivity().finish();
    }
}
