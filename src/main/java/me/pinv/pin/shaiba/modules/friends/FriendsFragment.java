/*
 * Shows the signed-in account's friend timeline from a local content-provider table, with the
 * account's drafts as a list header, and keeps that table filled from the server. Two cursor
 * loaders feed the list: one feeds the timeline adapter and the other the draft header. The
 * network tasks for first load, pull refresh and load more only write rows through TimelineDao;
 * what appears on screen comes from the loaders reading the table. The shared flag
 * mIsLoadingTimeline and the ConfigSet keys written after each fetch decide when the list is
 * revealed and whether a refresh runs at start. Scrolling slides the title bar away or back, and
 * drafts can be shared to WeChat.
 */
package me.pinv.pin.shaiba.modules.friends;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilatia.wuyue.R;
import com.prilatia.wuyue.wxapi.WxUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.dialog.ActionSheet;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.mms.ContactInfoCache;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.ProductListResult;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.DraftTable;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.addfriend.AddFriendActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.shaiba.BaseTabFragment;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.shaiba.network.InitConfigResult;
import me.pinv.pin.shaiba.modules.shaiba.widget.TabContainer;
import me.pinv.pin.shaiba.modules.timeline.TimelineAdapter;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.widget.font.FontTextView;
import me.pinv.pin.widget.toplistview.TopFillListView;

/**
 * Serves as its own loader callback, contact-cache listener (redraws rows when contact data
 * arrives), pull-refresh/load-more listener and scroll listener (drives the title bar animation).
 */
public class FriendsFragment extends BaseTabFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, ContactInfoCache.OnContactListener, TopFillListView.IXListViewListener, AbsListView.OnScrollListener{

	/**
	 * Receiving this action only calls notifyDataSetChanged on the adapter; it does not restart a
	 * loader or re-query.
	 */
	public static final String ACTION_LIST_DATA_CHNAGED = "me.pinv.pin.action.list_data_changed";
	/**
	 * Loader ids let the shared loader callbacks tell the timeline cursor from the draft cursor.
	 */
	private final int LOAD_ID_LOAD_TIMELINE = 1;
	private final int LOAD_ID_LOAD_DRAFT = 2;

	private TopFillListView mListView;
	private TimelineAdapter mTimelineAdapter;
	private View mTimelineListLayout;
	private View mLoadingView;
	private View mEmptyView;
	private DraftLayout mDraftLayout;
    /**
     * True while a timeline fetch task runs; onLoadFinished will not reveal a hidden list while it
     * is set, so the loading view stays until the task's onPostExecute reveals it.
     */
    private boolean mIsLoadingTimeline;

	// Shows the empty view once a delayed WHAT_SHOW_EMPTY_VIEW message arrives
	protected Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Hides the list itself rather than overlaying it; dismissEmptyView undoes both
			// visibility changes.
			if(msg.what == WHAT_SHOW_EMPTY_VIEW){
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
		
	};
    private View mTitlebar;
    private View mTitlebarAddFriendView;
    private FontTextView mAddFriendText;
    private ActionSheet mActionSheet;
    private final int WHAT_SHOW_EMPTY_VIEW = 1;
    /**
     * Starts at -1 so the first onScroll calls cannot animate; onScroll animates only once a
     * previous first-visible position above 0 has been recorded.
     */
    private int mLastFirstVisiableItem = -1;
    private int mLastLastVisiableItem = -1;

	public FriendsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_friends, container, false);
        mTitlebar = contentView.findViewById(R.id.layout_titlebar);
        mTitlebarAddFriendView = contentView.findViewById(R.id.layout_add_friend);
		mListView = (TopFillListView) contentView.findViewById(R.id.list);
		mTimelineListLayout = contentView.findViewById(R.id.layout_timeline_list);
		mLoadingView = contentView.findViewById(R.id.layout_loading);
		mEmptyView = contentView.findViewById(R.id.layout_listview_empty);
        mAddFriendText = (FontTextView) contentView.findViewById(R.id.text_add_friend);
        mTitlebarAddFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AddFriendActivity.class));
            }
        });
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The draft header is added before setAdapter, which ListView requires on older platform
		// versions.
		mDraftLayout = new DraftLayout(this);
		mListView.addHeaderView(mDraftLayout);

		mTimelineAdapter = new TimelineAdapter(this);

		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mTimelineAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Converts the list position to an adapter index: with one header, a tap at
				// position 1 opens adapter item 0, while a tap on the header gives -1 and the
				// range check ignores it, as it does any position past the adapter's count.
				position = position - mListView.getHeaderViewsCount();
				Logger.d(TAG + " onItemClick------- position:" + position);
				if(position >= 0 && position < mTimelineAdapter.getCount()){
					Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
					Product product = mTimelineAdapter.getItem(position);
					Logger.d(TAG + " onItemClick " + product);
					intent.putExtra("extra_product_id", product.productId);
					startActivity(intent);
				}
			}
		});
        mListView.setOnScrollListener(this);

		// The list stays hidden behind the loading view until a loader result or the first fetch
		// task reveals it.
		mLoadingView.setVisibility(View.VISIBLE);
		mTimelineListLayout.setVisibility(View.GONE);
		getLoaderManager().initLoader(LOAD_ID_LOAD_TIMELINE, null, this);
		getLoaderManager().initLoader(LOAD_ID_LOAD_DRAFT, null, this);

		ContactInfoCache.getIntance().registerContactListener(this);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
				new IntentFilter(ACTION_LIST_DATA_CHNAGED));
		// A stored update time above 0 means an earlier fetch got data, so only a refresh check is
		// needed; on a first start the key is missing, the default 0 is read, and the full fetch
		// with spinner runs instead.
		if(ConfigSet.getLong("last_timeline_update_time", 0) > 0){
		    autoUpdateTimelineFromServer();
		}else{
		    doLoadTimelineTask();
		}
	}

	@Override
	public void onDestroyView() {
		// Undoes each registration made in onActivityCreated, so a recreated view can register
		// again without duplicates.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		getLoaderManager().destroyLoader(LOAD_ID_LOAD_TIMELINE);
		getLoaderManager().destroyLoader(LOAD_ID_LOAD_DRAFT);
		ContactInfoCache.getIntance().unregisterContactListener(this);
		super.onDestroyView();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		// Stays null for any id other than the two loader ids.
		Loader<Cursor> loader = null;
		if(loaderId == LOAD_ID_LOAD_TIMELINE){
			// Timeline rows with an empty tag_key and mime_type 1 for the current account, newest
			// update_time first.
			String selection = "tag_key=\"\" and opt_user=? and mime_type=1";
            String order = "update_time desc";
			loader = new CursorLoader(getActivity(), TimelineTable.COLUMNS.CONTENT_URI, 
					TimelineTable.ALL_COLUMNS, selection, new String[] { getCurrentOptAccount() }, order);
		}else if(loaderId == LOAD_ID_LOAD_DRAFT){
		    String selection = "opt_user=?";
		    String order = "update_time desc";
		    loader = new CursorLoader(getActivity(), DraftTable.CONTENT_URI, DraftTable.ALL_COLUMNS, selection,
		            new String[] { getCurrentOptAccount() }, order);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int loaderId = loader.getId();
		Logger.d(TAG + " onLoadFinished loaderId:" + loaderId);
		if(loaderId == LOAD_ID_LOAD_TIMELINE){
			mTimelineAdapter.swapCursor(cursor);
			// Reveals the list only on the first result and only when no fetch task is running;
			// otherwise the task's onPostExecute does it.
			if(cursor != null && !mIsLoadingTimeline && mTimelineListLayout.getVisibility() == View.GONE){
				mTimelineListLayout.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
			}
			Logger.d(TAG + " onLoadFinished cursor:" + cursor + " 2count:" + (cursor != null?cursor.getCount():""));
			// Zero rows schedule the empty view 500 ms later; a null cursor or any rows cancel a
			// pending one and restore the list.
			if(cursor != null && cursor.getCount() == 0){
				showEmptyViewDelay();
            }else{
            	dismissEmptyView();
            }
		}else if(loaderId == LOAD_ID_LOAD_DRAFT){
			// Draft rows go to the header view, not to the adapter.
			mDraftLayout.injectCurosr(cursor);
		}
	}

    private void showEmptyViewDelay() {
        // Removing before sending keeps one pending message, so repeated empty results restart the
        // 500 ms delay instead of stacking.
        mHandler.removeMessages(WHAT_SHOW_EMPTY_VIEW);
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_EMPTY_VIEW, 500);
    }

    private void dismissEmptyView() {
        if(mHandler.hasMessages(WHAT_SHOW_EMPTY_VIEW)){
            mHandler.removeMessages(WHAT_SHOW_EMPTY_VIEW);
        }
        if(mEmptyView.getVisibility() == View.VISIBLE){
        	mListView.setVisibility(View.VISIBLE);
        	mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(loader.getId() == LOAD_ID_LOAD_TIMELINE){
			// Only the timeline adapter is cleared here; the draft header keeps the cursor it last
			// received.
			mTimelineAdapter.changeCursor(null);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_LIST_DATA_CHNAGED)){
				if(mTimelineAdapter != null){
					mTimelineAdapter.notifyDataSetChanged();
				}
			}
		}
	};

    @Override
    public boolean onBackPressed() {
        // An action sheet gets the back press first; if it consumes it, the base class never sees
        // it.
        if (mActionSheet != null) {
            if (mActionSheet.onBackPressed()) {
                return true;
            }
        }
        return super.onBackPressed();
    }

    /**
     * Builds a two-choice sheet for a draft: position 0 shares to the WeChat timeline scene,
     * position 1 to a chat session, both with the draft's product id.
     */
    public void showShareActionSheet(final DraftItem item) {
        mActionSheet = ActionSheet.newActionSheet(new CharSequence[] { "分享到微信朋友圈", "分享到微信好友" }, new ActionSheet.OnClickListener() {
            @Override
            public void onClick(ActionSheet actionSheet, int position) {
                if (position == 0) {
                    doWxSnsShare(true, item.productId);
                } else if (position == 1) {
                    doWxSnsShare(false, item.productId);
                }
            }
        }, null);
        mActionSheet.show(getFragmentManager());
    }

    /**
     * Runs the share off the main thread; the progress dialog is created and shown on the main
     * thread before the work and dismissed after it.
     */
    private void doWxSnsShare(final boolean isTimeline, final String productId) {
        new AsyncTask<Object, Integer, Boolean>() {
            SbProgressDialog dialog;

            protected void onPreExecute() {
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            };

            @Override
            protected Boolean doInBackground(Object... params) {
                // A WeChat API instance is created for each share.
                IWXAPI mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
                // If WeChat is not installed the task stops before any product lookup.
                if (!mWXApi.isWXAppInstalled()) {
                    // Toasts must be shown on the main thread
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "你还有安装微信APP", Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }

                // The product comes from the local timeline table by id and supplies the title,
                // description and thumbnail.
                Product product = TimelineDao.queryProductById(productId);
                mWXApi.registerApp("YOUR_WX_APP_ID");

                InitConfigResult.WxShareConfig config = WxUtil.getConfig();
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = WxUtil.buildArticleWXShareUrl(productId, getUserId());

                WXMediaMessage msg = new WXMediaMessage(webpage);
                // The timeline scene uses a fixed prefix plus the description as title; a session
                // uses the title from WxUtil's share config.
                if (isTimeline) {
                    msg.title = "【原创】" + product.description;
                } else {
                    msg.title = config.title;
                }

                msg.description = product.description;

                String url = product.originalPic;
                // The thumbnail bytes are built from the product's original picture URL here on
                // the background thread.
                msg.thumbData = WxUtil.buildThumbByteArray(url);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction string is built from both the scene choice and the product id.
                req.transaction = WxUtil.buildSnsTransaction(isTimeline, productId);
                req.message = msg;
                req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;
                mWXApi.sendReq(req);
                return false;
            }

            protected void onPostExecute(Boolean result) {
                // The dialog is dismissed only while mContext is non-null.
                if (mContext != null) {
                    dialog.dismiss();
                }
            };
        }.execute();
	}

	/**
	 * Requests 15 products: a pull-down sends the point as startTimestamp, a load-more sends it as
	 * endTimestamp, and the other field is empty. For example, load-more with 1700 sends
	 * endTimestamp "1700" and startTimestamp "", while the first load passes 0, so startTimestamp
	 * "0". It returns null when the call or its data is missing, and callers treat null like an
	 * empty list.
	 */
	protected List<Product> fetchTimelineFeedFromNetwork(long fetchDataPoint, boolean isPullDown) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("size", "15");
		if(isPullDown){
			params.put("startTimestamp", "" + fetchDataPoint);
			params.put("endTimestamp", "");
		}else{
			params.put("startTimestamp", "");
			params.put("endTimestamp", "" + fetchDataPoint);
		}
		params.put("tag", "");
		ProductListResult httpResult = SbHttpClient.execute(
				String.format("http://api.example/ypw/product/list.json?phone=%s", getCurrentOptAccount()), params, ProductListResult.class);
		return httpResult != null && httpResult.data != null? httpResult.data.products : null;
	}

	/**
	 * Fresh fetches (first load, refresh) pass true and use the delete-then-insert DAO call;
	 * load-more passes false and only inserts.
	 */
	private void persistantTimeline(List<Product> dataList, boolean isRemoveEarlyData) {
		Logger.d(TAG + " persistantTimeline ");
		if(isRemoveEarlyData){
			TimelineDao.batchInsertDataAfterDeleteEarlierData(dataList, TimelineTable.MIME_TYPE_TIMELINE, "");
		}else{
			TimelineDao.batchInsertData(dataList, TimelineTable.MIME_TYPE_TIMELINE, "");
		}
	}

	@Override
	public void onContactLoadFinish() {
		if(mTimelineAdapter != null){
			mTimelineAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onTabDoubleClick(TabContainer tabContainer) {
		if(mListView != null){
			// A double tap on this tab jumps to the top of the list, header included.
			mListView.setSelectionFromTop(0, 0);
		}
	}

	/**
	 * Full fetch shown with the loading view; used when no successful fetch has been recorded yet.
	 */
	private void doLoadTimelineTask(){
		Logger.v(TAG + " doLoadTimelineTask ");
		new PoolAsyncTask<Void, Integer, List<Product>>(){

			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
				mTimelineListLayout.setVisibility(View.GONE);
                mIsLoadingTimeline = true;
            }

			@Override
			protected List<Product> doInBackground(Void... params) {
				List<Product> list = fetchTimelineFeedFromNetwork(0, true);
				if(list != null && list.size() > 0){
				    // The update time is recorded only when products came back, so a failed first
				    // fetch leaves the key at 0 and the next start runs the full fetch again.
				    updateTimelineUpdateTimeToPersist();
					persistantTimeline(list, true);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<Product> result) {
	            // The flag is cleared before the list is shown; if the loader finished while the
	            // flag was set, this is what reveals the list.
	            mIsLoadingTimeline = false;
				mLoadingView.setVisibility(View.GONE);
				mTimelineListLayout.setVisibility(View.VISIBLE);
                showTitlebarAddFriendGuideIfNeeded();
				if(result != null && result.size() > 0){
					// Stores the update time of the first product in the response.
					ConfigSet.setLong("latest_timeline_item_time", result.get(0).updateTime);
				}
			}

		}.execute();
	}

	/**
	 * Ends both the pull-refresh header and the load-more footer states, whichever was active.
	 */
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		if (getActivity() instanceof ShaibaActivity) ((ShaibaActivity) getActivity()).notifyTimelineUpdate();
		// The fetch starts after a 2000 ms delay on the main handler.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new PoolAsyncTask<Void, Integer, List<Product>>(){

                    @Override
                    protected void onPreExecute() {
                        mIsLoadingTimeline = true;
                    }

                    @Override
					protected List<Product> doInBackground(Void... params) {
						// Drafts are cleaned up through DraftDao before the fetch, on the
						// background thread.
						DraftDao.deleteSuccessDraft();

						List<Product> list = fetchTimelineFeedFromNetwork(0, true);
						if(list != null && list.size() > 0){
                            updateTimelineUpdateTimeToPersist();
							persistantTimeline(list, true);
						}
						return list;
					}

					@Override
					protected void onPostExecute(List<Product> result) {
					    mIsLoadingTimeline = false;
						onLoad();
						if(result != null && result.size() > 0){
							ConfigSet.setLong("latest_timeline_item_time", result.get(0).updateTime);
						}
					}

				}.execute();
			}

		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new PoolAsyncTask<Void, Integer, List<Product>>(){

					long endTimestamp = 0;

					@Override
					protected void onPreExecute() {
						// The last adapter item is read on the main thread in onPreExecute; with
						// an empty adapter endTimestamp stays 0, so "0" is sent.
						if(mTimelineAdapter.getCount() > 0){
							Product lastProduct = mTimelineAdapter.getItem(mTimelineAdapter.getCount() - 1);
							endTimestamp = lastProduct.updateTime;
						}
					}

					@Override
					protected List<Product> doInBackground(Void... params) {

						List<Product> list = fetchTimelineFeedFromNetwork(endTimestamp, false);
						if(list != null && list.size() > 0){
							persistantTimeline(list, false);
						}
						// The result is not needed, since the new rows reach the list through the
						// loader; onPostExecute only ends the footer state.
						return null;
					}

					@Override
					protected void onPostExecute(List<Product> result) {
						onLoad();
					}

				}.execute();
			}

		}, 2000);
	}
	
	private void autoUpdateTimelineFromServer(){
		Logger.d(TAG + " autoUpdateTimelineFromServer ");
		
        String lastOptAccount = ConfigSet.getString("last_timeline_update_account", "");
        long lastUpdateTime = ConfigSet.getLong("last_timeline_update_time", 0);
        // Skips the refresh only when all three hold: same account, last update at most 3 hours
        // ago (10,800,000 ms), and no new publish pending. For example, the same account updated 2
        // hours ago with no new publish returns here, while a changed account refreshes.
        // getTabBelongActivity is reached only when the activity is a ShaibaActivity.
        if(lastOptAccount.equals(getCurrentOptAccount())
                && System.currentTimeMillis() - lastUpdateTime <= 3 * 60 * 60 * 1000
                && !(getActivity() instanceof ShaibaActivity && getTabBelongActivity().isHasNewPublish())){
            Logger.d(TAG + " autoUpdateTimelineFromServer no need to update timeline");
            return;
        }

		// Starts the list's own refresh 200 ms later instead of running a fetch task directly.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.startUpdateImmediate();
			}
		}, 200);		
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Written right after a non-empty fetch; read at start by onActivityCreated and
     * autoUpdateTimelineFromServer.
     */
    private void updateTimelineUpdateTimeToPersist(){
        ConfigSet.setString("last_timeline_update_account", getCurrentOptAccount());
        ConfigSet.setLong("last_timeline_update_time", System.currentTimeMillis());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(mLastFirstVisiableItem > 0){
            // Hides the bar when scrolling down past the header and shows it when scrolling up.
            // For example, a previous first item of 5, a new one of 6 and one header start the
            // hide animation.
            if(firstVisibleItem > mListView.getHeaderViewsCount() && firstVisibleItem > mLastFirstVisiableItem){
                startTitleBarHiddenAnim();
            }else if(firstVisibleItem < mLastFirstVisiableItem){
                startTitleBarShowAnim();
            }
        }
        mLastFirstVisiableItem = firstVisibleItem;
        mLastLastVisiableItem = firstVisibleItem + visibleItemCount - 1;
    }

    private void startTitleBarHiddenAnim() {
        // The enabled flag marks an animation in progress: each animation disables the bar at
        // start and re-enables it at the end, so no second animation starts meanwhile.
        if (mTitlebar.getVisibility() == View.VISIBLE && mTitlebar.isEnabled()) {
            // Slides the bar up by its own height, moving it fully off its position.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTitlebar, "translationY", -mTitlebar.getHeight());
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTitlebar.setVisibility(View.INVISIBLE);
                    mTitlebar.setEnabled(true);
                    // If the list reached the top during the hide, the bar is brought back at
                    // once.
                    if (mLastFirstVisiableItem == 0) {
                        startTitleBarShowAnim();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }

    private void startTitleBarShowAnim() {
        // Only a bar left invisible by a finished hide animation can be shown.
        if (mTitlebar.getVisibility() == View.INVISIBLE && mTitlebar.isEnabled()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTitlebar, "translationY", 0);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }

    private void showTitlebarAddFriendGuideIfNeeded() {
        // The guide appears once: the flag defaults to true and is cleared right after showing.
        if(ConfigSet.getBoolean("friend_titlebar_add", true)){
            showTitlebarAddFriendNewbieGuideView();
            ConfigSet.setBoolean("friend_titlebar_add", false);
        }
    }

    private void showTitlebarAddFriendNewbieGuideView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_newbie_titlebar_guide, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("点击添加好友");
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Outside touch together with a transparent background lets a tap outside close the popup,
        // as well as a tap on its own view.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Anchored below the add-friend button and shifted up by 10 dp.
        popupWindow.showAsDropDown(mTitlebarAddFriendView, 0, -AppUtil.dp2px(mContext, 10));
    }
}
