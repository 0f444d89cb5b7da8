/*
 * Builds the profile header placed above the product list: it inflates its layout into itself,
 * looks up its child views once and wires their click handlers. Each setPersonalInfo call stores
 * the data and refills the avatar, nickname, location, counts, score line and skill tags. It also
 * toggles between the score row and the no-content text. Clicks on the avatar, the friend count
 * and the collect count start other activities, and the collect-count click passes along the
 * stored user id.
 */
package me.pinv.pin.shaiba.modules.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.mine.widget.TagBeGoodAtLayout;
import me.pinv.pin.shaiba.modules.myfriend.MyFriendActivity;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfo;
import me.pinv.pin.shaiba.modules.settings.profile.ProfileSettingActivity;
import me.pinv.pin.shaiba.modules.wishlist.WishListActivity;
import me.pinv.pin.support.log.Logger;

/**
 * 我的主页顶部
 * 
 */
public class MineListHeader extends LinearLayout implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private TextView mNicknameTextView;
    private TextView mLocationTextView;
    private ImageView mPortraintImageView;
    private TextView mBillCountTextView;
    private TextView mCollectCountTextView;
    private TextView mFriendCountTextView;
    private TextView mScoreTextView;
    private TagBeGoodAtLayout mTagTextView;
    private LinearLayout mScoreLayout;
    private PersonalInfo mPersonalInfo;
    private TextView mNoContent;
    private View mSkillLayout;

    public MineListHeader(Context context) {
        super(context);
        init(context);
    }

    public MineListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The context is kept for starting activities from onClick.
        mContext = context;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Inflating with this as the root attaches the layout's children directly under this
        // vertical LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.list_header_mime, this);

        initUI();
        // Runs after initUI because mPortraintImageView must already be looked up before its
        // listener is set.
        setupListener();
    }

    private void initUI() {
        mPortraintImageView = (ImageView) findViewById(R.id.image_portraint);
        mNicknameTextView = (TextView) findViewById(R.id.text_nickname);
        mLocationTextView = (TextView) findViewById(R.id.text_location);
        mBillCountTextView = (TextView) findViewById(R.id.text_bill_count);
        mCollectCountTextView = (TextView) findViewById(R.id.text_collect_count);
        mFriendCountTextView = (TextView) findViewById(R.id.text_friend_count);
        mScoreTextView = (TextView) findViewById(R.id.text_tag_score);
        mTagTextView = (TagBeGoodAtLayout) findViewById(R.id.text_tag_crowds);
        mNoContent = (TextView) findViewById(R.id.text_no_content);

        mSkillLayout = findViewById(R.id.layout_tag_skill);
        mScoreLayout = (LinearLayout) findViewById(R.id.layout_tag_score);
    }

    private void setupListener() {
        findViewById(R.id.layout_bill_count).setOnClickListener(this);
        findViewById(R.id.layout_collect_count).setOnClickListener(this);
        findViewById(R.id.layout_friend_count).setOnClickListener(this);
        mPortraintImageView.setOnClickListener(this);
    }

    public void setPersonalInfo(PersonalInfo personalInfo) {
        // The info is stored so onClick can read the user id later, and every call fully refreshes
        // the views.
        mPersonalInfo = personalInfo;
        fillUIData();
    }

    private void fillUIData() {
        Logger.d(TAG + " fillUIData " + mPersonalInfo.userTagsList);
        // The avatar loads asynchronously through the ImageLoader singleton using the shared
        // portrait display options.
        ImageLoader.getInstance().displayImage(mPersonalInfo.user.headImage, mPortraintImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());
        mNicknameTextView.setText(mPersonalInfo.user.nick);

        // An empty or null location hides the row entirely instead of showing a blank line.
        if (TextUtils.isEmpty(mPersonalInfo.user.location)) {
            mLocationTextView.setVisibility(View.GONE);
        } else {
            mLocationTextView.setVisibility(View.VISIBLE);
            mLocationTextView.setText(mPersonalInfo.user.location);
        }
        // Appending "" turns the numeric counts into strings, so setText receives text rather than
        // an int.
        mBillCountTextView.setText(mPersonalInfo.totalCount + "");
        mCollectCountTextView.setText(mPersonalInfo.user.addWishCount + "");
        mFriendCountTextView.setText(mPersonalInfo.user.friendCount + "");
        mScoreTextView.setText(buildScoreText());
        // The skill section is shown only when at least one tag exists, and the tags go to
        // TagBeGoodAtLayout together with the user id.
        if (mPersonalInfo.userTagsList != null && !mPersonalInfo.userTagsList.isEmpty()) {
            mSkillLayout.setVisibility(View.VISIBLE);
            mTagTextView.setTagText(mPersonalInfo.user.userId, mPersonalInfo.userTagsList);
        } else {
            mSkillLayout.setVisibility(View.GONE);
        }

        // products must not be null here; an empty list swaps the score row for the no-content
        // text.
        if (mPersonalInfo.products.isEmpty()) {
            mScoreLayout.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
        } else {
            mScoreLayout.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
        }
    }

    private String buildScoreText() {
        // Concatenates the like count, the wished count and selfExpCount into one sentence.
        return "共获赞" + mPersonalInfo.user.pinedTotalCount + "次，被收藏" + mPersonalInfo.user.addWishedTotalCount
                + "次，" + mPersonalInfo.selfExpCount + "个精品";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_portraint:
            Intent intent1 = new Intent(mContext, ProfileSettingActivity.class);
            // The location text currently shown is passed as an extra to the profile settings
            // screen.
            intent1.putExtra("extra_user_location", mLocationTextView.getText().toString());
            mContext.startActivity(intent1);
            break;

        case R.id.layout_friend_count: {
            mContext.startActivity(new Intent(mContext, MyFriendActivity.class));
            break;
        }
        case R.id.layout_collect_count: {
            Intent intent = new Intent(mContext, WishListActivity.class);
            // Uses the stored mPersonalInfo, so this click depends on setPersonalInfo having been
            // called first.
            intent.putExtra("extra_user_id", mPersonalInfo.user.userId);
            mContext.startActivity(intent);
            break;
        }
        // Clicks on the bill-count layout reach this branch and start nothing.
        default:
            break;
        }
    }
}
