/*
 * Shows a row of avatars for up to the first five users who liked a product and opens the profile
 * of the one tapped. Each avatar is a 30dp square image with 5dp on both sides. Every
 * setLikeUsersData call clears and rebuilds the row from the given list. Each avatar carries its
 * LikeUser as its view tag, so the single onClick handler can tell them apart. The hosting Context
 * must be a BaseActivity.
 */
package me.pinv.pin.shaiba.modules.detail.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class LikeUsersLayout extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Used for dp conversion, creating child views and starting activities; onClick casts it to
     * BaseActivity.
     */
    private Context mContext;
    private List<Product.LikeUser> mLikeUsers;
    /**
     * Pixel value of 5dp, applied as both the left and the right margin, so neighbouring avatars
     * sit 10dp apart.
     */
    private int mChildViewMargin;

    public LikeUsersLayout(Context context) {
        super(context);

        init(context);
    }

    public LikeUsersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mChildViewMargin = AppUtil.dp2px(mContext, 5);
    }

    public void setLikeUsersData(List<Product.LikeUser> likeUsers) {
        mLikeUsers = likeUsers;

        setupViews();
    }

    private void setupViews() {
        // Clearing first keeps repeated calls from appending a second set of avatars.
        removeAllViews();

        final int childViewWidth = AppUtil.dp2px(mContext, 30);

        Logger.d(TAG + " setupViews childViewWidth:" + childViewWidth);

        // One LayoutParams object is shared by all children. Example: at density 2 each avatar is
        // 60px wide plus 10px of margin per side, so five of them fill 400px.
        LayoutParams layoutParams = generateDefaultLayoutParam(childViewWidth, childViewWidth);

        // Caps the row at five even when more users liked it; fewer users simply give fewer
        // avatars.
        for (int i = 0; i < 5 && i < mLikeUsers.size(); i++) {
            ImageView imageView = createImageView(mLikeUsers.get(i));

            addView(imageView, layoutParams);
        }
    }

    private ImageView createImageView(Product.LikeUser likeUser) {
        ImageView imageView = new ImageView(mContext);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(likeUser.headImage, imageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());

        // onClick reads this tag back to find the user.
        imageView.setTag(likeUser);
        imageView.setOnClickListener(this);

        return imageView;
    }

    private LayoutParams generateDefaultLayoutParam(int width, int height) {
        LayoutParams lp = new LayoutParams(width, height);

        lp.leftMargin = mChildViewMargin;
        lp.rightMargin = mChildViewMargin;

        return lp;
    }

    private int calcChildViewWidth() {
        int width = getWidth();

        Logger.d(TAG + " calcChildViewWidth width:" + width + " " + getMeasuredWidth());

        // 默认显示5个
        return (width - mChildViewMargin * 5) / 5;
    }

    @Override
    public void onClick(View v) {
        Product.LikeUser likeUser = (Product.LikeUser) v.getTag();

        Logger.d(TAG + " onClick " + likeUser);

        BaseActivity activity = (BaseActivity) mContext;

        // Logged-out users get the register guide dialog instead of the profile screen.
        if (activity.isLogin()) {
            // 跳转到个人资料
            Intent intent = new Intent(mContext, PersonalActivity.class);
            intent.putExtra("extra_user_id", likeUser.userId);
            mContext.startActivity(intent);
        } else {
            activity.showRegisterGuideDialog();
        }
    }
}
