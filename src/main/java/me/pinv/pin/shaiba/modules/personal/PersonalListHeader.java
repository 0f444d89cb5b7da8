/*
 * Header view for the profile list: it inflates its layout into itself, looks up its child views
 * once, and fills them when setPersonalInfo is called. It shows portrait, nickname, counts, a
 * score sentence and the skill tags (hidden when there are none), and it swaps in a no-content
 * text when the product list is empty. Tapping the collect-count area opens the wish list for the
 * shown user, while clicks on the bill-count area reach onClick but match no case.
 */
package me.pinv.pin.shaiba.modules.personal;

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
import me.pinv.pin.shaiba.modules.mine.widget.TagBeGoodAtLayout;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfo;
import me.pinv.pin.shaiba.modules.wishlist.WishListActivity;
import me.pinv.pin.support.log.Logger;

/**
 * @Title: 个人信息Header
 */
public class PersonalListHeader extends LinearLayout implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	private Context mContext;
	private PersonalInfo mPersonalInfo;
	private ImageView mPortraintImageView;
	private TextView mNicknameTextView;
	private TextView mBillCountTextView;
	private TextView mCollectCountTextView;
	private TextView mScoreTextView;
	private TagBeGoodAtLayout mTagTextView;
	private View mSkillLayout;
	private LinearLayout mScoreLayout;
	private TextView mNoContent;
	private View mDevideLine;

	public PersonalListHeader(Context context) {
		super(context);
		init(context);
	}

	public PersonalListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Shared by both constructors; the layout is inflated into this view before initUI, because
	 * findViewById only searches the inflated children.
	 */
	private void init(Context context) {
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.list_header_personal,
				this);
		initUI();
		setupListener();
	}

	private void initUI() {
		mPortraintImageView = (ImageView) findViewById(R.id.image_portraint);
		mNicknameTextView = (TextView) findViewById(R.id.text_nickname);
		mBillCountTextView = (TextView) findViewById(R.id.text_bill_count);
		mCollectCountTextView = (TextView) findViewById(R.id.text_collect_count);
		mScoreTextView = (TextView) findViewById(R.id.text_tag_score);
		mTagTextView = (TagBeGoodAtLayout) findViewById(R.id.text_tag_crowds);
		mSkillLayout = findViewById(R.id.layout_tag_skill);
		mScoreLayout = (LinearLayout) findViewById(R.id.layout_tag_score);
		mNoContent = (TextView) findViewById(R.id.text_no_content);
		mDevideLine = findViewById(R.id.divide_line);
	}

	private void setupListener() {
		findViewById(R.id.layout_bill_count).setOnClickListener(this);
		findViewById(R.id.layout_collect_count).setOnClickListener(this);
	}

	/**
	 * Must be called before any tap is handled, since onClick reads mPersonalInfo.user.
	 */
	public void setPersonalInfo(PersonalInfo personalInfo) {
		mPersonalInfo = personalInfo;
		fillUIData();
	}
	
	private void fillUIData() {
		Logger.d(TAG + " fillUIData " + mPersonalInfo.userTagsList);
		ImageLoader.getInstance().displayImage(mPersonalInfo.user.headImage, mPortraintImageView,
				ImageLoaderContants.getPortraitDisplayImageOptions(),
				ImageLoaderContants.getAnimateFirstListener());
		mNicknameTextView.setText(mPersonalInfo.user.nick);
		// Joined with "" so that setText receives a String; an int passed to setText would be
		// taken as a resource id.
		mBillCountTextView.setText("" + mPersonalInfo.totalCount);
		mCollectCountTextView.setText("" + mPersonalInfo.user.addWishCount);
		mScoreTextView.setText(buildScoreText());
		
		// 填充擅长的标签
		if (mPersonalInfo.userTagsList == null || mPersonalInfo.userTagsList.isEmpty()) {
			mSkillLayout.setVisibility(View.GONE);
		} else {
			mSkillLayout.setVisibility(View.VISIBLE);
			mTagTextView.setTagText(mPersonalInfo.user.userId, mPersonalInfo.userTagsList);
		}
		
		// products must be non-null here; an empty list hides the score row and divider and shows
		// the no-content text.
		if (mPersonalInfo.products.isEmpty()) {
			mScoreLayout.setVisibility(View.GONE);
			mNoContent.setVisibility(View.VISIBLE);
			mDevideLine.setVisibility(View.GONE);
		} else {
			mScoreLayout.setVisibility(View.VISIBLE);
			mNoContent.setVisibility(View.GONE);
			mDevideLine.setVisibility(View.VISIBLE);
		}
	}
	
	private String buildScoreText() {
		// Example: 12 likes, 3 collections and 2 selected items give "共获赞12次，被收藏3次，2个精品".
		return "共获赞" + mPersonalInfo.user.pinedTotalCount + "次，被收藏" + mPersonalInfo.user.addWishedTotalCount + "次，" + mPersonalInfo.selfExpCount + "个精品";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_collect_count:
			Intent intent = new Intent(mContext, WishListActivity.class);
			// The shown user's id is passed under "extra_user_id", the same key the fragment reads
			// from its arguments.
			intent.putExtra("extra_user_id", mPersonalInfo.user.userId);
			mContext.startActivity(intent);
			break;
		}
	}
}
