/*
 * Shows a user's profile and the products they shared in one list. A MergeAdapter stacks a profile
 * header, a wish-list entry, a product summary header, an empty-list view and the two-per-row
 * IssueAdapter, in that order. onActivityCreated builds these sections and starts the first fetch,
 * whose result binds the profile and fills mProducts in place so the IssueAdapter sees it. Pages
 * hold up to MAX_PAGE_SIZE products. A full page turns on load-more, which asks for products older
 * than the last one's updateTime. A short page turns it off and adds an end footer.
 */
package me.pinv.pin.shaiba.modules.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.modules.imagedetail.ImageMedia;
import me.pinv.pin.modules.imagedetail.ImagesViewerActivity;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.addfriend.SendFriendVerifyActivity;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.news.NewsActivity;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfo;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfoHttpResult;
import me.pinv.pin.shaiba.modules.wishlist.WishListActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.CoordinateUtils;
import me.pinv.pin.widget.listview.SbListView;
import me.pinv.pin.widget.listview.SbListView.IXListViewListener;

public class PersonalFragment extends BaseUIFragment implements
		OnClickListener, IXListViewListener {
	/**
	 * Read from the arguments and sent as "friendId" on every product request.
	 */
	private String mArgumentUserId;

	private static final int REQUEST_CODE_ADDFRIEND = 1;

	/**
	 * Stays null until the first successful fetch; the wish-list click and onActivityResult read
	 * it.
	 */
	private UserInfo mUserInfo;

	private MergeAdapter mMergeAdapter;
	private SbListView mListView;

	/**
	 * Created in onCreate and handed to the IssueAdapter; it is only cleared and refilled, never
	 * replaced, so the adapter keeps seeing it.
	 */
	private List<Product> mProducts;
	private IssueAdapter mIssueAdapter;

	private View mProgressLayout;

	private View mProductEmptyView;
	private View mWishView;
	private View mProductHeaderView;

	private ImageView mPortraitImageView;
	private ImageView mSexImageView;
	private TextView mUsernameTextView;

	private TextView mLikeCountTextView;
	private TextView mProductSummaryTextView;

	private LinearLayout mAddRemoveFriendLayout;
	private ImageView mAddRemoveFriendView;
	private TextView mFriendOptTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mArgumentUserId = bundle.getString(PersonalActivity.EXTRA_USER_ID);
		}

		// Must exist before setupListviewAdapter hands it to the IssueAdapter.
		mProducts = Lists.newArrayList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal, container,
				false);
		mListView = (SbListView) view.findViewById(R.id.list);
		// Both pull gestures start off; fetch results decide whether load-more is turned on.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mProgressLayout = view.findViewById(R.id.layout_progress);
		// With these flags, image loading keeps running during a normal scroll and pauses only
		// while the list flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter must be set up before the fetch, because the fetch result activates its
		// sections and fills its product list.
		setupListviewAdapter();

		// 获取用户信息
		doFetchPersonalInfoTask();
	}

	/**
	 * The order of the addView and addAdapter calls is the order of the sections in the list.
	 * Before data arrives, only the profile header and the empty view are active.
	 */
	private void setupListviewAdapter() {
		mMergeAdapter = new MergeAdapter();
		View portraitView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_personal_info, null);
		mMergeAdapter.addView(portraitView);
		mPortraitImageView = (ImageView) portraitView
				.findViewById(R.id.image_portrait);
		mSexImageView = (ImageView) portraitView.findViewById(R.id.image_sex);
		mAddRemoveFriendView = (ImageView) portraitView.findViewById(R.id.ic_add_remove_friend);
		mUsernameTextView = (TextView) portraitView
				.findViewById(R.id.text_username);
		mLikeCountTextView = (TextView) portraitView
				.findViewById(R.id.text_likecount);

		mFriendOptTextView = (TextView) portraitView
				.findViewById(R.id.text_friend_opt);
		mPortraitImageView.setOnClickListener(this);
		mAddRemoveFriendLayout = (LinearLayout) portraitView
				.findViewById(R.id.layout_add_remove_friend);

		// wish list
		mWishView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_wishlist_item, null);
		mMergeAdapter.addView(mWishView);
		mMergeAdapter.setActive(mWishView, false);
		mWishView.findViewById(R.id.layout_wish_item).setOnClickListener(this);
		// product header
		mProductHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_personal_product_header, null);
		mMergeAdapter.addView(mProductHeaderView);
		mMergeAdapter.setActive(mProductHeaderView, false);
		mProductSummaryTextView = (TextView) mProductHeaderView
				.findViewById(R.id.text_product_summary);
		// product empty
		mProductEmptyView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_personal_issue_empty, null);
		// Sized so the empty view fills the screen below the profile area; this needs the
		// activity's window, which exists by onActivityCreated.
		mProductEmptyView.setMinimumHeight((int) calcListEmptyViewHeight());
		mMergeAdapter.addView(mProductEmptyView);

		// product list
		mIssueAdapter = new IssueAdapter(PersonalFragment.this, mProducts);
		mMergeAdapter.addAdapter(mIssueAdapter);
		mMergeAdapter.setActive(mIssueAdapter, false);
		mListView.setAdapter(mMergeAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens a one-image viewer on the head image at index 0, and does nothing until the
		// profile has loaded.
		case R.id.image_portrait:
			if (mUserInfo != null) {
				Intent intent = new Intent(mContext, ImagesViewerActivity.class);
				ImageMedia imgMedia = ImageMedia
						.newImageMedia(mUserInfo.headImage);
				intent.putExtra("data",
						Lists.newArrayListWithObjects(imgMedia));
				intent.putExtra("index", 0);
				startActivity(intent);
			}
			break;
		case R.id.layout_wish_item: {
			Intent intent = new Intent(mContext, WishListActivity.class);
			intent.putExtra("extra_user_id", mUserInfo.userId);
			startActivity(intent);
		}
			break;
		case R.id.layout_noti_item:
			startActivity(new Intent(mContext, NewsActivity.class));
			break;
		}
	}

	/**
	 * Height of the window's content view minus 201dp: a 1920px content view at density 3 gives
	 * 1920 - 603 = 1317px.
	 */
	private float calcListEmptyViewHeight() {
		Rect outRect1 = new Rect();
		Window window = getActivity().getWindow();
		window.findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect1);
		Logger.d(TAG + " calcListEmptyViewHeight outRect.height:"
				+ outRect1.height());
		float emptyViewHeight = outRect1.height()
				- CoordinateUtils.dp2px(mContext, 201.0F);
		Logger.d(TAG + " calcListEmptyViewHeight height:" + emptyViewHeight);
		return emptyViewHeight;
	}
	
	/**
	 * Adds an end-of-list footer below the last row of the list.
	 */
	private void notifyListDataEnd() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_end, null);
		mListView.addFooterView(view);
	}

	private void doFetchPersonalInfoTask() {
		new PoolAsyncTask<Void, Integer, PersonalInfoHttpResult>() {

			@Override
			protected void onPreExecute() {
				mProgressLayout.setVisibility(View.VISIBLE);
			};

			@Override
			protected PersonalInfoHttpResult doInBackground(Void... params) {
				// Passing 0 leaves endTimestamp empty in the request, asking for the first page.
				return doHttpFetchPersonalInfo(0);
			}

			protected void onPostExecute(PersonalInfoHttpResult result) {
				Logger.v(TAG + " doFetchPersonalInfoTask " + result);
				mProgressLayout.setVisibility(View.GONE);
				// The progress view is hidden first so it also goes away on failure, which returns
				// without binding anything.
				if (mContext == null || result == null || result.isFailed()) {
					// fetch error
					return;
				}

				bindUserInfoView(result.data.user, result.data.degrees,
						result.data.totalCount, result.data.selfExpCount);
				List<Product> products = result.data.products;

				mUserInfo = result.data.user;
				List<Product> prods = result.data.products;

				// bind listview data

				mProducts.clear();
				if (prods != null) {
					mProducts.addAll(prods);
				}
				mMergeAdapter.setActive(mProductHeaderView, true);
				mMergeAdapter.setActive(mIssueAdapter, true);
				mMergeAdapter.setActive(mWishView, true);
				// Product header, wish entry and IssueAdapter always become active here; the empty
				// view stays active only when no products came back.
				mMergeAdapter.setActive(mProductEmptyView, mProducts.isEmpty());

				// 设置listiview prod显示
				int prodsize = mProducts.size();
				Logger.d(TAG + " onLoadMore size:" + prodsize);
				// A full page means more may exist: 20 products turn on load-more, while 12 turn
				// it off and add the end footer.
				if (prodsize >= MAX_PAGE_SIZE) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
					notifyListDataEnd();
				}
			};
		}.execute();
	}

	/**
	 * The degrees map is accepted but not read here.
	 */
	private void bindUserInfoView(UserInfo user, HashMap<Integer, Float> degrees,
			int totalCount, int selfExpCount) {
		Logger.d(TAG + " bindUserInfoView " + user);
		ImageLoader.getInstance().displayImage(user.headImage,
				mPortraitImageView,
				ImageLoaderContants.getPortraitDisplayImageOptions(),
				ImageLoaderContants.getAnimateFirstListener());
		mUsernameTextView.setText(ContactUtils.getDisplayName(user.extraId,
				user.nick));
		// A positive degree adds the level before the points: degree 3 and 150 points read
		// "体验家3级,150米阳光"; degree 0 gives "150米阳光".
		if (user.degree > 0) {
			mLikeCountTextView.setText("体验家" + user.degree + "级," + user.points
					+ "米阳光");
		} else {
			mLikeCountTextView.setText(user.points + "米阳光");
		}
		setFriendOptView(user);

	
		mProductSummaryTextView.setText("共" + totalCount + "个分享，" + selfExpCount
				+ "个精品");
		// Only sex 2 picks the girl icon; any other value, including unset, shows the boy icon.
		int sexRes = user.sex == 2 ? R.drawable.icon_girl : R.drawable.icon_boy;
		mSexImageView.setImageResource(sexRes);
	}

	/**
	 * Any relation other than 0, 4 or 5 leaves the views as they were.
	 */
	private void setFriendOptView(final UserInfo user) {
		// relation: 0 shows the add button, 4 the remove icon, 5 waits for verification
		if (user.relation == 0) {
			mAddRemoveFriendView.setVisibility(View.VISIBLE);
			mAddRemoveFriendView.setImageResource(R.drawable.ic_add);
			mAddRemoveFriendLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SendFriendVerifyActivity.class);
					intent.putStringArrayListExtra(
							"extra_userid",
							Lists.newArrayListWithObjects(user.userId));
					// The result comes back through onActivityResult with REQUEST_CODE_ADDFRIEND.
					startActivityForResult(intent, REQUEST_CODE_ADDFRIEND);
				}
			});
		} else if (user.relation == 4) {
			mAddRemoveFriendView.setImageResource(R.drawable.ic_remove);
			// The layout keeps no click action in this state, so a listener set for relation 0
			// does not stay behind.
			mAddRemoveFriendLayout.setOnClickListener(null);
			mAddRemoveFriendView.setVisibility(View.VISIBLE);
		} else if (user.relation == 5) {
			mFriendOptTextView.setText("等待验证");
			mAddRemoveFriendLayout.setOnClickListener(null);
			mAddRemoveFriendView.setVisibility(View.GONE);
		}

	}

	/**
	 * Refetches the first page. Unlike the first fetch, an empty result leaves the old mProducts
	 * in place and switches the list to show the empty view instead of the products.
	 */
	@Override
	public void onRefresh() {
		new PoolAsyncTask<Void, Integer, PersonalInfoHttpResult>() {

			@Override
			protected PersonalInfoHttpResult doInBackground(Void... params) {
				return doHttpFetchPersonalInfo(0);
			}

			protected void onPostExecute(PersonalInfoHttpResult result) {
				// Stopped before the result checks so the refresh indicator also ends on failure.
				mListView.stopRefresh();
				if (result == null || result.isFailed()) {
					// fetch error
					return;
				}
				bindUserInfoView(result.data.user, result.data.degrees,
						result.data.totalCount, result.data.selfExpCount);
				List<Product> prods = result.data.products;
				if (prods != null && prods.size() > 0) {
					mProducts.clear();
					mProducts.addAll(result.data.products);
					mMergeAdapter.setActive(mProductEmptyView, false);
					mMergeAdapter.setActive(mProductHeaderView, true);
					mMergeAdapter.setActive(mIssueAdapter, true);
					mMergeAdapter.setActive(mWishView, true);

					// 设置listiview prod显示
					if (prods.size() >= MAX_PAGE_SIZE) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
						notifyListDataEnd();
					}
				} else {
					mMergeAdapter.setActive(mProductHeaderView, false);
					mMergeAdapter.setActive(mIssueAdapter, false);
					mMergeAdapter.setActive(mProductEmptyView, true);
					mMergeAdapter.setActive(mWishView, true);
				}
			};
		}.execute();
	}

	/**
	 * Runs on a background thread. endtime > 0 pages backward from that timestamp, while 0 sends
	 * an empty endTimestamp.
	 */
	private PersonalInfoHttpResult doHttpFetchPersonalInfo(long endtime) {
		Logger.d(TAG + " doHttpFetchPersonalInfo ");
		String url = String.format("http://api.example/ypw/product/list.json?phone=%s",
				getCurrentOptAccount());
		HashMap<String, String> params = Maps.newHashMap();

		// The same constant is the page size requested and the threshold the callers compare
		// against.
		params.put("size", String.valueOf(MAX_PAGE_SIZE));
		params.put("startTimestamp", "");
		params.put("endTimestamp", endtime > 0 ? String.valueOf(endtime) : "");
		params.put("tag", "");
		params.put("listType", "1");
		params.put("friendId", mArgumentUserId);
		return SbHttpClient.execute(url, params, PersonalInfoHttpResult.class);
	}

	/**
	 * A page of exactly this many products is taken to mean more may follow.
	 */
	private static final int MAX_PAGE_SIZE = 20;

	/**
	 * The last product is read on the UI thread before the task starts, so the background call
	 * uses a fixed updateTime as the page boundary. The result is appended after the existing
	 * products.
	 */
	@Override
	public void onLoadMore() {
		// 使用最后一条数据的时间作为参数
		final Product product = mProducts.get(mProducts.size() - 1);
		new PoolAsyncTask<Void, Integer, PersonalInfoHttpResult>() {

			@Override
			protected PersonalInfoHttpResult doInBackground(Void... params) {
				return doHttpFetchPersonalInfo(product.updateTime);
			}

			protected void onPostExecute(PersonalInfoHttpResult result) {
				mListView.stopLoadMore();
				Logger.d(TAG + " onLoadMore onPostExecute:" + result);
				if (result == null || result.isFailed()) {
					// fetch error
					return;
				}

				List<Product> prods = result.data.products;
				if (prods != null && prods.size() > 0) {
					List<Product> prod2 = result.data.products;
					mProducts.addAll(prod2);// 添加到后面
					// Only the IssueAdapter is notified; the MergeAdapter's sections stay as they
					// were.
					mIssueAdapter.notifyDataSetChanged();
					// 设置listiview prod显示
					int prodsize = prod2.size();
					Logger.d(TAG + " onLoadMore size:" + prodsize);
					if (prodsize >= MAX_PAGE_SIZE) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
						notifyListDataEnd();
					}
				} else {
					// An empty page ends paging without adding the end footer.
					mListView.setPullLoadEnable(false);
				}
			};
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Once the verification request is sent, the profile switches to relation 5 locally, so
		// "等待验证" shows without a refetch.
		if (requestCode == REQUEST_CODE_ADDFRIEND && Activity.RESULT_OK == resultCode) {
			mUserInfo.relation = 5;
			setFriendOptView(mUserInfo);
		}
	}
}
