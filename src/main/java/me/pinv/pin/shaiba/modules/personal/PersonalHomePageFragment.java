/*
 * Shows another user's profile page: once the activity exists it posts a product-list request for
 * the user id passed in the arguments, then builds a list header from the returned profile and
 * fills the list with the first page. Pull-to-refresh reruns that first-page request and replaces
 * the products in place, while load-more sends the last product's updateTime as endTimestamp and
 * appends the results. The returned user's relation value drives the add/remove-friend widget in
 * the title bar, and a successful result from the friend-verify screen switches it to the waiting
 * state. displayFooter, addFooter and removeFooter share mFooterView to mark the end of the list.
 */
package me.pinv.pin.shaiba.modules.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseHttpRequestListener;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.addfriend.SendFriendVerifyActivity;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.mine.MineAdapter;
import me.pinv.pin.shaiba.modules.mine.MineEmptyView;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfo;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfoHttpResult;
import me.pinv.pin.shaiba.modules.shaiba.BaseTabFragment;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.widget.toplistview.TopFillListView;

/**
 * @Title: 晒吧 - 个人信息
 * @Description: 个人信息主页
 */
public class PersonalHomePageFragment extends BaseTabFragment implements
		TopFillListView.IXListViewListener {

	/**
	 * Request code for the friend-verify screen; onActivityResult only reacts when the returned
	 * code matches it.
	 */
	private static final int REQUEST_CODE_ADDFRIEND = 1;
	
	/**
	 * Id of the profile being shown; sent as friendId with every list request and used as the
	 * friend to delete.
	 */
	private String mArgsUserId;
	private TopFillListView mListView;
	/**
	 * Backing list for the adapter, created once and then only cleared or appended to, so the
	 * adapter keeps seeing the same list object.
	 */
	private List<Product> mProducts;
	private MineAdapter mIssueAdapter;
	private PersonalListHeader mPersonalListHeader;
	private View mProgressView;
	private View mListLayout;
	private View mFooterView;
	private MineEmptyView mMineEmptyView;
	private LinearLayout mAddRemoveFriendLayout;
	private ImageView mAddRemoveFriendView;
	private UserInfo mUserInfo;
	private TextView mTitlebarAddFriendTextView;
	/**
	 * Title text captured from the layout so that relations 0 and 4 can restore it after relation
	 * 5 has replaced it with the waiting text.
	 */
	private CharSequence mTitlebarAddFriendText;
	
	/**
	 * Page size sent as "size"; displayFooter also treats fewer products than this as the end of
	 * the data.
	 */
	private static final int MAX_PAGE_SIZE = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with an arguments bundle, because a null getArguments()
		// would throw here.
		mArgsUserId = getArguments().getString("extra_user_id");
		mProducts = Lists.newArrayList();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_homepage,
				container, false);

		mTitlebarAddFriendTextView = (TextView) view.findViewById(R.id.text_add_friend);
		// Read straight after inflation, before updateAddFriendWidget can change the text.
		mTitlebarAddFriendText = mTitlebarAddFriendTextView.getText();
		mListLayout = view.findViewById(R.id.layout_listview);
		mListView = (TopFillListView) view.findViewById(R.id.listview);
		mMineEmptyView = (MineEmptyView) view.findViewById(R.id.empty_view_mine);
		mProgressView = view.findViewById(R.id.view_progress);
		mAddRemoveFriendLayout = (LinearLayout) view.findViewById(R.id.layout_add_remove_friend);
		mAddRemoveFriendView = (ImageView) view.findViewById(R.id.ic_add_remove_friend);
		
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here, after onCreateView has bound the views that the callbacks
		// below show and hide.
		doFetchMimeDataTask();
	}

	private void doFetchMimeDataTask() {
		String url = String.format(
				"http://api.example/ypw/product/list.json?phone=%s", getCurrentOptAccount());
		// An endtime of 0 leaves endTimestamp empty, which asks for the first page.
		uiAsyncHttpPostRequest(url, buildHttpRequestHashMap(0),
				new BaseHttpRequestListener(
						this) {

					@Override
					public void onPreHttpRequest(GsonRequest request) {
						// The progress view replaces the list while the request runs; both success
						// and failure restore the list.
						mProgressView.setVisibility(View.VISIBLE);
						mListLayout.setVisibility(View.GONE);
					}

					@Override
					public void onHttpRequestSuccess(Object obj) {
						mProgressView.setVisibility(View.GONE);
						mListLayout.setVisibility(View.VISIBLE);
						
						initViewWithData((PersonalInfo) obj);
					}
					
					@Override
					public void onHttpRequestFailed(String errorCode,
							String errorMessage, Object object) {
						super.onHttpRequestFailed(errorCode, errorMessage, object);

						mProgressView.setVisibility(View.GONE);
						mListLayout.setVisibility(View.VISIBLE);

						Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onRetryEventListener() {
						// Retry repeats the whole first-page fetch, including the progress view
						// switching.
						doFetchMimeDataTask();
					}

					@Override
					public int getContentId() {
						return R.id.layout_listview;
					}
				}, PersonalInfoHttpResult.class);
	}

	/**
	 * Called only from the initial fetch success; each call builds and adds a new header view.
	 */
	private void initViewWithData(PersonalInfo personalInfo) {
		mUserInfo = personalInfo.user;
		updateAddFriendWidget();
		
		mPersonalListHeader = new PersonalListHeader(mContext);
		mPersonalListHeader.setPersonalInfo(personalInfo);
		mListView.addHeaderView(mPersonalListHeader);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		
		mProducts.clear();
		mProducts.addAll(personalInfo.products);
		mIssueAdapter = new MineAdapter(this, mProducts);
		mListView.setAdapter(mIssueAdapter);
		
		// Loading more is enabled first, and displayFooter then switches pull-load off again if
		// the first page is shorter than MAX_PAGE_SIZE.
		mListView.setAutoLoadEnable(true);
		mListView.setPullLoadEnable(true);
		displayFooter();
	}

	@Override
	public void onRefresh() {
		String url = String.format("http://api.example/ypw/product/list.json?phone=%s",
				getCurrentOptAccount());

		uiAsyncHttpPostRequest(url, buildHttpRequestHashMap(0),
				new HttpRequestListener() {

					@Override
					public void onPreHttpRequest(GsonRequest request) {

					}

					public void onHttpRequestSuccess(Object obj) {
						// Stops the pull header before the result is checked, so it resets
						// whatever the data.
						mListView.stopRefresh();
						List<Product> products = ((PersonalInfo) obj).products;
						mUserInfo = ((PersonalInfo) obj).user;
						updateAddFriendWidget();
						if (products != null && products.size() > 0) { // 有新数据。
							mProducts.clear();

							mProducts.addAll(products);
							mIssueAdapter.notifyDataSetChanged();
							mListView.setPullLoadEnable(true);
							mListView.setAutoLoadEnable(true);
							
							displayFooter();
						}
					}

					public void onHttpRequestFailed(String errorCode,
							String errorMessage, Object object) {
						mListView.stopRefresh();
						Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG)
								.show();
					}
				}, PersonalInfoHttpResult.class);
	}

	@Override
	public void onLoadMore() {
		// Reads the last product, so mProducts must be non-empty when this runs.
		Product product = mProducts.get(mProducts.size() - 1);
		String url = String.format("http://api.example/ypw/product/list.json?phone=%s",
				getCurrentOptAccount());
		
		uiAsyncHttpPostRequest(url, buildHttpRequestHashMap(product.updateTime),
				new HttpRequestListener() {

					@Override
					public void onPreHttpRequest(GsonRequest request) {

					}

					public void onHttpRequestSuccess(Object obj) {
						mListView.stopLoadMore();
						List<Product> products = ((PersonalInfo) obj).products;
						// A non-empty page is appended: for example 20 + 20 gives 40 products, and
						// displayFooter then changes nothing because 40 is not below 20. An empty
						// page ends loading, turning both load modes off and adding the end
						// footer.
						if (products != null && products.size() > 0) {
							mProducts.addAll(products);
							mIssueAdapter.notifyDataSetChanged();
							mListView.setAutoLoadEnable(true);
							mListView.setPullLoadEnable(true);
							
							displayFooter();
						} else {
							mListView.setAutoLoadEnable(false);
							mListView.setPullLoadEnable(false);
							addFooter();
						}
					}

					public void onHttpRequestFailed(String errorCode,
							String errorMessage, Object object) {
						mListView.stopLoadMore();
						Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG)
								.show();
					}
				}, PersonalInfoHttpResult.class);
	}

	/**
	 * Builds the list request body: endtime 1500 gives endTimestamp "1500", and 0 gives "". size,
	 * listType and friendId are the same on every call.
	 */
	private Map<String, String> buildHttpRequestHashMap(long endtime) {
		Map<String, String> params = Maps.newHashMap();
		params.put("size", "" + MAX_PAGE_SIZE);
		params.put("startTimestamp", "");
		params.put("endTimestamp", endtime > 0 ? ""+endtime : "");
		params.put("tag", "");
		params.put("listType", "1");
		params.put("friendId", mArgsUserId);
		return params;
	}

	private void listViewLoadFinish() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void notifyListDataEnd() {
		if (mFooterView == null) {
			mFooterView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_listview_end, null);
			mListView.addFooterView(mFooterView);
		}
	}

	/**
	 * **********************************************
	 * 
	 * 
	 * 添加好友
	 */

	private void updateAddFriendWidget() {
		// Relation 0 shows the add icon, which opens the verify screen; 4 shows the remove icon,
		// which deletes the friend; 5 shows the waiting text and removes the click. Any other
		// value leaves the widget as it is.
		if (mUserInfo.relation == 0) {
			mTitlebarAddFriendTextView.setText(mTitlebarAddFriendText);
			mAddRemoveFriendView.setVisibility(View.VISIBLE);
			mAddRemoveFriendView.setImageResource(R.drawable.ic_add);
			mAddRemoveFriendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SendFriendVerifyActivity.class);
					intent.putStringArrayListExtra("extra_userid",
							Lists.newArrayListWithObjects(new String[]{mUserInfo.userId}));
					startActivityForResult(intent, REQUEST_CODE_ADDFRIEND);
				}
			});
		} else if (mUserInfo.relation == 4) {
			mTitlebarAddFriendTextView.setText(mTitlebarAddFriendText);
			mAddRemoveFriendView.setImageResource(R.drawable.ic_remove);
			mAddRemoveFriendView.setVisibility(View.VISIBLE);
			mAddRemoveFriendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeFriend(mArgsUserId);
				}
			});
		} else if (mUserInfo.relation == 5) {
			mAddRemoveFriendView.setBackgroundResource(R.color.transparent);
			mTitlebarAddFriendTextView.setText("等待验证");
			mAddRemoveFriendLayout.setOnClickListener(null);
			mAddRemoveFriendView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Deletes the friendship on behalf of the user id stored in ConfigSet. The dialog field is
	 * created in onPreHttpRequest and dismissed in both callbacks, so it depends on
	 * onPreHttpRequest running first.
	 */
	private void removeFriend(String friendId) {
		HashMap<String, String> params = Maps.newHashMap();
		params.put("userId", ConfigSet.getString("userid"));
		params.put("friendId", friendId);
		uiAsyncHttpPostRequest(
				String.format("http://api.example/ypw/friend/deleteFriend.json?phone=%s", C.getPhone()),
				params,
				new HttpRequestListener() {
					SbProgressDialog dialog;

					@Override
					public void onPreHttpRequest(GsonRequest request) {
						dialog = new SbProgressDialog(mContext);
						dialog.show();
					}

					@Override
					public void onHttpRequestSuccess(Object obj) {
						dialog.dismiss();
						Toast.makeText(mContext, "删除好友成功", Toast.LENGTH_LONG)
								.show();
						// On success the widget switches back to the add icon and the add-friend
						// click, but mUserInfo.relation itself is not changed.
						mAddRemoveFriendView.setImageResource(R.drawable.ic_add);
						mAddRemoveFriendLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										SendFriendVerifyActivity.class);
								intent.putStringArrayListExtra("extra_userid",
										Lists.newArrayListWithObjects(new String[]{mUserInfo.userId}));
								startActivityForResult(intent, REQUEST_CODE_ADDFRIEND);
							}
						});
					}

					@Override
					public void onHttpRequestFailed(String errorCode,
							String errorMessage, Object object) {
						dialog.dismiss();
						Toast.makeText(mContext, "删除好友失败", Toast.LENGTH_LONG)
								.show();
					}
				}, BaseHttpResult.class);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful verify request sets the local relation to 5 (waiting) and redraws the
		// widget without fetching again.
		if (requestCode == REQUEST_CODE_ADDFRIEND && resultCode == Activity.RESULT_OK) {
			mUserInfo.relation = 5;
			updateAddFriendWidget();
		}
	}
	
	private void displayFooter() {
		// Trace: 7 products turns pull-load off and adds the end footer; 0 products turns
		// pull-load off and removes the footer; 20 or more changes nothing.
		if (mProducts.size() < MAX_PAGE_SIZE) {
			if (!mProducts.isEmpty()) {
				mListView.setPullLoadEnable(false);
				addFooter();
			} else {
				mListView.setPullLoadEnable(false);
				removeFooter();
			}
		}
	}
	
	private void addFooter() {
		// The footer is inflated and added at most once, and mFooterView is reused after that.
		if (mFooterView == null) {
			mFooterView = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_end, null);
			mListView.addFooterView(mFooterView);
		}
	}
	
	private void removeFooter() {
		// Only removes a footer that was created earlier; mFooterView itself is kept.
		if (mFooterView != null) {
			mListView.removeFooterView(mFooterView);
		}
	}
}
