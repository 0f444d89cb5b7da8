/*
 * A vertical, horizontally centred layout that inflates its own children and shows a user's
 * portrait, nickname, a total count and the user's addWishedTotalCount. Both constructors run
 * init, which inflates the layout into this view before initUI looks up the children, so the
 * lookups rely on that order. Nothing is filled until setPersonalInfo is called. Tapping the
 * portrait opens ProfileSettingActivity.
 */
package me.pinv.pin.shaiba.modules.mine;

import android.content.Context;
import android.content.Intent;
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
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfo;
import me.pinv.pin.shaiba.modules.settings.profile.ProfileSettingActivity;
import me.pinv.pin.support.log.Logger;

public class MineEmptyView extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private TextView mNicknameTextView;
    private ImageView mPortraintImageView;

    private TextView mBillCountTextView;
    private TextView mCollectCountTextView;

    private PersonalInfo mPersonalInfo;

    private Context mContext;

    public MineEmptyView(Context context) {
        super(context);
        init(context);
    }

    public MineEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The context is kept so onClick can start an activity with it.
     */
    private void init(Context context) {
        mContext = context;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflating with this view as root attaches the children directly, so the findViewById
        // calls in initUI find them.
        LayoutInflater.from(context).inflate(R.layout.list_empty_mime, this);

        initUI();
    }

    private void initUI() {
        mPortraintImageView = (ImageView) findViewById(R.id.image_portraint);
        mNicknameTextView = (TextView) findViewById(R.id.text_nickname);
        mBillCountTextView = (TextView) findViewById(R.id.text_bill_count);
        mCollectCountTextView = (TextView) findViewById(R.id.text_collect_count);

        mPortraintImageView.setOnClickListener(this);
    }

    /**
     * personalInfo and its user must be non-null, because fillUIData dereferences both right away.
     */
    public void setPersonalInfo(PersonalInfo personalInfo) {
        mPersonalInfo = personalInfo;
        fillUIData();
    }

    private void fillUIData() {
        Logger.d(TAG + " fillUIData " + mPersonalInfo.userTagsList);
        // The portrait uses the portrait image options plus the animate-first listener, unlike the
        // plain picture options used in the list adapter.
        ImageLoader.getInstance().displayImage(mPersonalInfo.user.headImage, mPortraintImageView, ImageLoaderContants.
                getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());

        mNicknameTextView.setText(mPersonalInfo.user.nick);
        // Numbers are concatenated into Strings so setText does not take them as resource ids.
        mBillCountTextView.setText("" + mPersonalInfo.totalCount);
        mCollectCountTextView.setText("" + mPersonalInfo.user.addWishedTotalCount);
    }

    @Override
    public void onClick(View view) {
        // This starts the settings screen with the context given at construction, and passes no
        // extras.
        mContext.startActivity(new Intent(mContext, ProfileSettingActivity.class));
    }
}
