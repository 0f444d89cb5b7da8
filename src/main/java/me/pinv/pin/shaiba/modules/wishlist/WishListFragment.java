/*
 * Shows one user's wish list two products per row and lets the viewer remove entries. onCreate
 * reads the user id and creates the product list. onActivityCreated wraps that list in a
 * WishAdapter and starts the POST request, whose callbacks switch between the progress layout, the
 * list and the empty view. A long press opens an action sheet whose single option runs a
 * background task; that task posts the removal and waits for the reply, then drops the product
 * from the shared list and refreshes the adapter.
 */
package me.pinv.pin.shaiba.modules.wishlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.C;
import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseHttpRequestListener;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.ActionSheet;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.AddWishHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.wishlist.network.WishListHttpResult;
import me.pinv.pin.shaiba.modules.wishlist.network.WishListResult;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.listview.SbListView;

/**
 * 收藏列表
 */
public class WishListFragment extends BaseUIFragment {

	private TextView mListEmptyView;
	private SbListView mListView;
	/**
	 * Owned here and shared with the adapter; it is changed in place and never replaced, so the
	 * adapter keeps seeing the same list.
	 */
	private List<Product> mProducts;
	private WishAdapter mWishAdapter;

	/** 进度条的layout **/
	private View mProgressLayout;

	private TextView mTitlebarTitle;
	private ImageView mIconImageView;
	/**
	 * Whose list is shown; sent as userId in the fetch.
	 */
	private String mArgsUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here; the hosting activity passes in its intent extras.
		mArgsUserId = getArguments().getString(WishListActivity.EXTRA_USER_ID);
		Logger.d(TAG + " onCreate mArgsCommentId:" + mArgsUserId);

		mProducts = Lists.newArrayList();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View infalteView = inflater.inflate(R.layout.fragment_wishlist, container, false);

		infalteView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mTitlebarTitle = (TextView) infalteView.findViewById(R.id.text_titlebar_title);

		mListView = (SbListView) infalteView.findViewById(R.id.list);
		mProgressLayout = infalteView.findViewById(R.id.layout_progress);
		mListEmptyView = (TextView) infalteView.findViewById(R.id.view_listempty);

		// 查看的是别人的收藏
		if (mArgsUserId != null && !mArgsUserId.equals(ConfigSet.getString("userid", ""))) {
			// The empty-list message is replaced only when the id belongs to someone other than
			// the stored user.
			mListEmptyView.setText("TA\u8fd8\u6ca1\u6709\u4efb\u4f55\u6536\u85cf");
		}

		// Only one page is loaded, so both pull to refresh and load-more are off.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		return infalteView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here, after onCreate created mProducts and onCreateView found the list view.
		mWishAdapter = new WishAdapter(WishListFragment.this, mProducts);
		mListView.setAdapter(mWishAdapter);

		doFecthWishListTask();
	}

	private void doFecthWishListTask() {
		// Passes an endtime of 0, so endTimestamp is sent empty.
		uiAsyncHttpPostRequest(String.format("http://api.example/ypw/product/list.json?phone=%s", getCurrentOptAccount()),
				buildHttpRequestParams(0L),
				new BaseHttpRequestListener(this) {
					@Override
					public void onPreHttpRequest(GsonRequest request) {
						mListView.setVisibility(View.GONE);
						// 显示进度条
						mProgressLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onHttpRequestSuccess(Object data) {
						mProgressLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);

						WishListResult httpResult = (WishListResult) data;
						List<Product> products = httpResult.products;

						// An empty or missing result only shows the empty view; the products
						// already held are left as they were.
						if (products == null || products.size() == 0) {
							mListEmptyView.setVisibility(View.VISIBLE);
						} else {
							// Clearing and refilling keeps the same list instance that the adapter
							// holds.
							mProducts.clear();
							mProducts.addAll(products);
							mWishAdapter.notifyDataSetChanged();
							mListView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onHttpRequestFailed(String errorMsg, String displayMsg, Object obj) {
						super.onHttpRequestFailed(errorMsg, displayMsg, obj);
						mProgressLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						Toast.makeText(mContext, "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onRetryEventListener() {
						// Retrying sends the same request again from the start.
						doFecthWishListTask();
					}

					@Override
					public int getContentId() {
						return R.id.layout_content;
					}
				},
				WishListHttpResult.class);
	}

	private Map<String, String> buildHttpRequestParams(long endtime) {
		HashMap<String, String> maps = Maps.newHashMap();
		maps.put("size", "50");
		maps.put("startTimestamp", "");
		// Only a positive endtime is sent; 0 or less becomes an empty string.
		maps.put("endTimestamp", endtime > 0L ? String.valueOf(endtime) : "");
		maps.put("tag", "");
		maps.put("listType", "2");
		maps.put("userId", mArgsUserId);

		return maps;
	}

	// 长按事件
	public ActionSheet mActionSheet;

	/**
	 * Always returns true, so the long press is consumed; the sheet is kept in mActionSheet for
	 * back handling.
	 */
	public boolean showContextMenu(final Product product) {
		mActionSheet = ActionSheet.newActionSheet(new CharSequence[] {
						"\u53d6\u6d88\u6536\u85cf"},
				new ActionSheet.OnClickListener() {
					@Override
					public void onClick(ActionSheet as, int which) {
						if (which == 0) {
							doRemoveWishTask(product);
						}
					}
				}, null);
		mActionSheet.show(getFragmentManager());
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// True only when an action sheet exists and it handled the back press itself.
		return (mActionSheet != null && mActionSheet.onBackPressed());
	}

	private void doRemoveWishTask(final Product product) {
		new PoolAsyncTask<Object, Integer, AddWishHttpResult>() {
			SbProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new SbProgressDialog(mContext);
				dialog.setMessage("\u6b63\u5728\u53d6\u6d88\u6536\u85cf");
				// Not cancelable, so the dialog stays until onPostExecute dismisses it.
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected AddWishHttpResult doInBackground(Object... params) {
				return doHttpRemoveWish(product);
			}

			@Override
			protected void onPostExecute(AddWishHttpResult baseHttpResult) {
				// Dismissed before the detach check, so it is closed even when the result is then
				// ignored.
				dialog.dismiss();

				Logger.d(TAG + " onResponse " + baseHttpResult);
				// If the fragment has lost its context or is going away, the result is dropped
				// without touching any views.
				if (mContext == null || isRemoving() || isDetached()) {
					return;
				}

				if (baseHttpResult == null || baseHttpResult.isFailed()) {
					// A null result, from a timeout or a failed request, is reported with an empty
					// message.
					String errorMsg = baseHttpResult == null ? "" : baseHttpResult.errorMsg;
					Toast.makeText(mContext, "\u53d6\u6d88\u6536\u85cf\u5931\u8d25\u5566~~" + errorMsg, Toast.LENGTH_LONG).show();
					Logger.w(TAG + " doRemoveWishTask error " + baseHttpResult);
				} else {
					// Removes the first element equal to the product, then refreshes the rows.
					mProducts.remove(product);
					mWishAdapter.notifyDataSetChanged();

					if (mProducts.size() == 0) {
						mListView.setVisibility(View.GONE);
						mListEmptyView.setVisibility(View.VISIBLE);
					}
					Toast.makeText(mContext, "\u53d6\u6d88\u6536\u85cf\u6210\u529f", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

    /** 取消收藏 **/
	private AddWishHttpResult doHttpRemoveWish(final Product product) {

		// The future is both the success and the error listener, so get returns the parsed result
		// or throws.
		RequestFuture<AddWishHttpResult> future = RequestFuture.newFuture();

		GsonRequest<AddWishHttpResult> addWishRequest = new GsonRequest<AddWishHttpResult>(Request.Method.POST, String.format("http://api.example/ypw/product/addWishList.json?phone=%s", C.getPhone()), future, future, AddWishHttpResult.class) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = Maps.newHashMap();
				params.put("pid", product.productId);
				params.put("add", "2");
				params.put("userId", ConfigSet.getString("userid"));
				return params;
			}
		};

		exeRequest(addWishRequest);
		AddWishHttpResult httpResult = null;
		try {
			// Blocks the calling thread for up to 30 seconds, which is why this runs only from
			// doInBackground. A timeout, an interruption or a request error is logged, and null is
			// returned.
			httpResult = future.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			Logger.w(TAG + " doHttpAddWish ", e);
		}
		return httpResult;
	}

}
