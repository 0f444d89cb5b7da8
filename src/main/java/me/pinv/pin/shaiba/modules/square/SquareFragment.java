package me.pinv.pin.shaiba.modules.square;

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
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.mms.ContactInfoCache;
import me.pinv.pin.modules.square.network.Banner;
import me.pinv.pin.modules.square.network.BannerHttpResult;
import me.pinv.pin.modules.square.network.BannerInfo;
import me.pinv.pin.modules.square.network.BannerSwitchHttpResult;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.NewsTable;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.news.NewsActivity;
import me.pinv.pin.shaiba.modules.shaiba.BaseTabFragment;
import me.pinv.pin.shaiba.modules.shaiba.widget.TabContainer;
import me.pinv.pin.shaiba.modules.square.network.SquareListHttpResult;
import me.pinv.pin.shaiba.modules.square.network.SquareListResult;
import me.pinv.pin.shaiba.modules.square.network.TagContent;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.shaiba.modules.timeline.widget.NotifyForTitleBar;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.widget.toplistview.TopFillListView;

public class SquareFragment extends BaseTabFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ContactInfoCache.OnContactListener,
        TopFillListView.IXListViewListener,
        AbsListView.OnScrollListener {

    public static final String ACTION_LIST_DATA_CHNAGED = "me.pinv.pin.action.list_data_changed";

    private final int LOAD_ID_LOAD_TIMELINE = 1;

    private final int LOAD_ID_LOAD_NOTIFY = 2;

    private SquareTimelineAdapter mTimelineAdapter;

    private TopFillListView mListView;

    protected Handler mHandler = new Handler();

    private boolean isFirstShowNotifyInTitleBar = true;

    private View mAdsListHeader;

    private View mTitlebar;

    private NotifyForTitleBar mNotifyForTitleBar;

    private boolean mTitleBarAnimaing;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_LIST_DATA_CHNAGED)) {
                if (mTimelineAdapter != null) {
                    mTimelineAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private int mLastFirstVisiableItem = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square, container, false);
        mTitlebar = rootView.findViewById(R.id.layout_titlebar);
        mNotifyForTitleBar = (NotifyForTitleBar) rootView.findViewById(R.id.titlebar);
        mListView = (TopFillListView) rootView.findViewById(R.id.list);

        mNotifyForTitleBar.setTitle("首页");

        mNotifyForTitleBar.setOnNotifyClickListener(new NotifyForTitleBar.OnNotifyClickListener() {

            @Override
            public void onNotifyClick(View v) {
                startActivity(new Intent(mContext, NewsActivity.class));
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTimelineAdapter = new SquareTimelineAdapter(this);

        initViews();

        getLoaderManager().initLoader(LOAD_ID_LOAD_TIMELINE, null, this);
        getLoaderManager().initLoader(LOAD_ID_LOAD_NOTIFY, null, this);

        ContactInfoCache.getIntance().registerContactListener(this);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
                new IntentFilter(ACTION_LIST_DATA_CHNAGED));

        autoUpdateTimelineFromServer();

        doFetchRecentlyActivityTask();
    }

    private void initViews() {
        mAdsListHeader = LayoutInflater.from(mContext).inflate(R.layout.layout_square_list_header,
                null);
        mListView.addHeaderView(mAdsListHeader);

        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);

        mListView.setAdapter(mTimelineAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int headerCount = mListView.getHeaderViewsCount();
                position = position - headerCount;

                Logger.d(TAG + " onItemClick------- position:" + position);
                if (position < mTimelineAdapter.getCount() && position >= 0) {
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    int type = mTimelineAdapter.getItemViewType(position);
                    if (type == 0) {
                        Product product = new Product(mTimelineAdapter.getItem(position));
                        Logger.d(TAG + " onItemClick " + product);
                        intent.putExtra("extra_product_id", product.productId);
                        startActivity(intent);
                    }
                } else {
                    Logger.w(TAG + " onItemClick error position:" + position);
                }
            }
        });

        mListView.setOnScrollListener(this);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        getLoaderManager().destroyLoader(LOAD_ID_LOAD_TIMELINE);
        getLoaderManager().destroyLoader(LOAD_ID_LOAD_NOTIFY);
        ContactInfoCache.getIntance().unregisterContactListener(this);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOAD_ID_LOAD_TIMELINE) {
            final String selection = "tag_key=\"\" and opt_user=? and mime_type=2";
            final String[] selectionArgs = {
                String.valueOf(getCurrentOptAccount())
            };

            final String order = "update_time desc";

            return new CursorLoader(getActivity(), TimelineTable.COLUMNS.CONTENT_URI,
                    TimelineTable.ALL_COLUMNS, selection, selectionArgs, order);
        } else if (id == LOAD_ID_LOAD_NOTIFY) {
            final String colums[] = {
                "_id"
            };
            final String selection = "read=0 and opt_user=?";
            final String[] selectionArgs = {
                String.valueOf(getCurrentOptAccount())
            };

            return new CursorLoader(mContext, NewsTable.CONTENT_URI, colums, selection,
                    selectionArgs, null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int id = loader.getId();
        if (id == LOAD_ID_LOAD_TIMELINE) {
            Logger.d(TAG + " onLoadFinished count:"
                    + ((cursor == null) ? "" : cursor.getCount()));

            mTimelineAdapter.swapCursor(cursor);
        } else if (id == LOAD_ID_LOAD_NOTIFY) {
            final int count = cursor.getCount();
            // 第一次加载延时2秒显示，以后的立即显示
            if (isFirstShowNotifyInTitleBar) {
                isFirstShowNotifyInTitleBar = false;

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        notifyTitleBarChanged(count);
                    }
                }, 2 * 1000);
            } else {
                notifyTitleBarChanged(count);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOAD_ID_LOAD_TIMELINE) {
            mTimelineAdapter.changeCursor(null);
        }
    }

    private void notifyTitleBarChanged(int count) {
        if (mTitlebar.getVisibility() == View.VISIBLE && mTitlebar.isEnabled()
                && !mTitleBarAnimaing) {
            if (count > 0) {
                mNotifyForTitleBar.showNotifyMessage("通知・" + count);
            } else {
                mNotifyForTitleBar.hiddenNofityMessage();
            }
        } else {
            if (count > 0) {
                mNotifyForTitleBar.showNotifyMessageWithNoAnim("通知・" + count);
            } else {
                mNotifyForTitleBar.hiddenNofityMessageWithNoAnim();
            }
        }
    }

    protected SquareListHttpResult fetchTimelineFeedFromNetwork(long timestamp, boolean pulldown) {
        Logger.d(TAG + " " + "fetchTimelineFeedFromNetwork timestamp:" + timestamp + " pulldown:"
                + pulldown);
        final int fetchNumber = 15;
        final String url = String
                .format("http://api.example/ypw/product/list.json?phone=%s", getCurrentOptAccount());

        Map<String, String> param = new HashMap<String, String>();
        param.put("size", fetchNumber + "");
        param.put("listType", 3 + "");
        if (pulldown) {
            param.put("startTimestamp", timestamp + "");
            param.put("endTimestamp", "");
        } else {
            param.put("startTimestamp", "");
            param.put("endTimestamp", timestamp + "");
        }
        param.put("tag", "");

        final SquareListHttpResult httpResult = SbHttpClient.execute(url, param,
                SquareListHttpResult.class);
        return httpResult;
    }

    private void persistantTimeline(List<Product> timelinelist, TagContent tagContent, boolean clearPreData) {
        Logger.d(TAG + " persistantTimeline ");
        if (clearPreData) {
            TimelineDao.batchInsertDataInSquareAfterDeleteEarlierData(timelinelist, tagContent,
                    TimelineTable.MIME_TYPE_SQUARE, "");
        } else {
            TimelineDao.batchInsertDataInSquare(timelinelist, tagContent,
                    TimelineTable.MIME_TYPE_SQUARE, "");
        }
    }

    @Override
    public void onContactLoadFinish() {
        if (mTimelineAdapter != null) {
        }
    }

    @Override
    protected void onTabDoubleClick(TabContainer container) {
        if (mListView != null) {
            mListView.setSelectionFromTop(0, 0);
        }
    }

    private boolean isNeedShowTagGuide() {
        return ConfigSet.getBoolean("square_timeline_tag", true) && isVisible();
    }

    private void showTagGuideView() {
        final int postion = mLastFirstVisiableItem - mListView.getHeaderViewsCount();
        Logger.d(TAG + " showTagGuideView mLastFirstVisiableItem:" + mLastFirstVisiableItem
                + " postion:" + postion);
        if (postion < 0 || mTimelineAdapter.getItemViewType(postion) == 1) {
            return;
        }

        final Product product = new Product(mTimelineAdapter.getItem(postion));
        final View view = mListView.getChildAt(postion);

        if (view != null) {
            final View tagView = view.findViewById(R.id.text_product_tags);

            final int tip_marginTop = 15;
            final int tip_height = 40;
            final int tip_imageHeight = 20;

            final int[] location = new int[2];
            tagView.getLocationInWindow(location);

            if (product.simpleTags != null && product.simpleTags.size() > 0) {
                if (location[1] >= 100 && location[1] < AppUtil.getScreenHeight(mContext) - 100) {
                    View content = LayoutInflater.from(mContext).inflate(
                            R.layout.layout_timeline_tag_guide, null);

                    LinearLayout rl = (LinearLayout) content.findViewById(R.id.layout_tips);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl
                            .getLayoutParams();

                    lp.topMargin = location[1] - AppUtil.dp2px(mContext, tip_height)
                            - AppUtil.dp2px(mContext, tip_imageHeight) - tip_marginTop;
                    Logger.d(TAG + " showTagGuideView location[1]:" + location[1] + " ");
                    Logger.d(TAG + " showTagGuideView topMargin:" + lp.topMargin);

                    final PopupWindow popupWindow = new PopupWindow(content,
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    content.findViewById(R.id.text_i_known).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            mListView.setEnabled(true);
                        }
                    });

                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    popupWindow.showAtLocation(tagView, Gravity.NO_GRAVITY, 0, 0);

                    mListView.setEnabled(false);
                    ConfigSet.setBoolean("square_timeline_tag", false);
                } else {
                    Logger.d(TAG + " showTagGuideView null " + view + " " + product);
                }
            } else {
                Logger.d(TAG + " showTagGuideView null " + view + " " + product);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && isNeedShowTagGuide()) {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mLastFirstVisiableItem > 0) {
            if (firstVisibleItem > mListView.getHeaderViewsCount()
                    && firstVisibleItem > mLastFirstVisiableItem) {
                startTitleBarHiddenAnim();
            } else if (firstVisibleItem < mLastFirstVisiableItem) {
                startTitleBarShowAnim();
            }
        }

        mLastFirstVisiableItem = firstVisibleItem;
    }

    private void startTitleBarHiddenAnim() {
        if (mTitlebar.getVisibility() == View.VISIBLE && mTitlebar.isEnabled()) {
            ObjectAnimator hiddenAnimator = ObjectAnimator.ofFloat(mTitlebar, "translationY", -mTitlebar.getHeight());
            hiddenAnimator.setInterpolator(new DecelerateInterpolator());
            hiddenAnimator.setDuration(500);
            hiddenAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(false);
                    mTitleBarAnimaing = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mTitlebar.setVisibility(View.INVISIBLE);
                    mTitlebar.setEnabled(true);
                    mTitleBarAnimaing = false;
                    if (mLastFirstVisiableItem == 0) {
                        startTitleBarShowAnim();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            hiddenAnimator.start();
        }
    }

    private void startTitleBarShowAnim() {
        if (mTitlebar.getVisibility() == View.INVISIBLE && mTitlebar.isEnabled()) {
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mTitlebar, "translationY", 0);
            showAnimator.setInterpolator(new DecelerateInterpolator());
            showAnimator.setDuration(500);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(false);
                    mTitleBarAnimaing = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(true);
                    mTitleBarAnimaing = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            showAnimator.start();
        }
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        /**
         * 延时200ms后再从网络刷新
         */
        mHandler.postDelayed(new Runnable() {
            public void run() {
                new PoolAsyncTask<Void, Integer, List<Product>>() {

                    @Override
                    protected List<Product> doInBackground(Void... params) {
                        final long startTimestamp = 0;
                        final SquareListHttpResult httpResult = fetchTimelineFeedFromNetwork(
                                startTimestamp, true);
                        if (httpResult != null && httpResult.data != null) {
                            Logger.d(TAG + " onRefresh " + httpResult.data.rtag);
                            List<Product> timelinelist = httpResult.data.products;
                            if (timelinelist != null && timelinelist.size() > 0) {
                                updateTimelineUpdateTimeToPersist();
                                persistantTimeline(timelinelist, httpResult.data.rtag, true);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Product> result) {
                        onLoad();
                    }
                }.execute();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        Logger.d(TAG + " onLoadMore --->");
        /**
         * 延时200ms后再从网络加载更多
         */
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The adapter's cursor is read here on the main thread, not in the task.
                final long startTimestamp;
                if (mTimelineAdapter.getCount() > 0) {
                    final Cursor cursor = mTimelineAdapter.getItem(mTimelineAdapter
                            .getCount() - 1);
                    startTimestamp = getLastUpdateTime();
                } else {
                    startTimestamp = 0;
                }
                new PoolAsyncTask<Void, Integer, List<Product>>() {

                    @Override
                    protected List<Product> doInBackground(Void... params) {
                        final SquareListHttpResult httpResult = fetchTimelineFeedFromNetwork(
                                startTimestamp, false);

                        if (httpResult != null && httpResult.data != null) {
                            List<Product> timelinelist = httpResult.data.products;
                            if (timelinelist != null && timelinelist.size() > 0) {
                                persistantTimeline(timelinelist, httpResult.data.rtag, false);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Product> result) {
                        onLoad();
                    }
                }.execute();
            }
        }, 200);
    }

    private long getLastUpdateTime() {
        if (mTimelineAdapter != null && mTimelineAdapter.getCount() != 0) {
            long result = 0;
            for (int i = mTimelineAdapter.getCount() - 1; i >= 0; i--) {
                if (mTimelineAdapter.getItemViewType(i) == 0) {
                    Cursor c = mTimelineAdapter.getItem(i);
                    return c.getLong(c.getColumnIndex("update_time"));
                }
            }

            return result;
        }
        return 0;
    }

    private void autoUpdateTimelineFromServer() {
        final String lastupdate_timeline_acccount = ConfigSet.getString(
                "last_timeline_update_account", "");

        final long last_square_update_time = ConfigSet
                .getLong("last_square_update_time", 0);
        // 3小时拉取
        final long timeSched = 3 * 60 * 60 * 1000;
        if (!lastupdate_timeline_acccount.equals(getCurrentOptAccount())
                || System.currentTimeMillis() - last_square_update_time > timeSched
                || getTabBelongActivity().isHasNewPublish()) {
            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.startUpdateImmediate();
                }
            }, 200L);
        }
    }

    private void updateTimelineUpdateTimeToPersist() {
        ConfigSet.setLong("last_square_update_time", System.currentTimeMillis());
    }

    private void notifyNewActivityComming(final Banner banner) {
        Logger.v(TAG + " notifyNewActivityComming " + banner);
        mAdsListHeader.setVisibility(View.VISIBLE);

        final ImageView imageView = (ImageView) mAdsListHeader.findViewById(R.id.image_activity);

        ImageLoader.getInstance().displayImage(banner.picUrl, imageView,
                ImageLoaderContants.getDefaultPicImageOption(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (mContext != null) {
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            lp.height = calcBannerHeight(banner);
                            imageView.setLayoutParams(lp);
                            imageView.setImageBitmap(loadedImage);
                        }
                    }
                }, null);

        mAdsListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagTimelineActivity.class);
                intent.putExtra("extra_tag", banner.tag);
                mContext.startActivity(intent);
            }
        });
    }

    private int calcBannerHeight(Banner banner) {
        int width = AppUtil.getScreenWidth(mContext);
        int bwidth = Integer.parseInt(banner.width);
        int bheight = Integer.parseInt(banner.height);
        return bheight * width / bwidth;
    }

    private String buildActUrl(String url) {
        if (url.contains("?")) {
            return url + "&userId=" + ConfigSet.getString("userid");
        } else {
            return url + "?userId=" + ConfigSet.getString("userid");
        }
    }

    private void doFetchRecentlyActivityTask() {
        if (isLogin()) {
            new PoolAsyncTask<Object, Integer, BannerHttpResult>() {
                @Override
                protected BannerHttpResult doInBackground(Object... params) {
                    BannerSwitchHttpResult switchBanner = doHttpFetchBannerSwitch();
                    Logger.v(TAG + " doFetchRecentlyActivityTask " + switchBanner);
                    if (switchBanner != null
                            && switchBanner.data != null
                            && switchBanner.data.isBannerSwitch()) {
                        return doHttpFetchRecentlyActivity();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(BannerHttpResult re) {
                    if (mContext != null) {
                        if (re != null && !re.isFailed()) {
                            Banner banner = re.data.banner;
                            notifyNewActivityComming(banner);
                        }
                    }
                }
            }.execute();
        }
    }

    private BannerSwitchHttpResult doHttpFetchBannerSwitch() {
        RequestFuture<BannerSwitchHttpResult> future = RequestFuture.newFuture();
        GsonRequest<BannerSwitchHttpResult> request = new GsonRequest<BannerSwitchHttpResult>(
                Request.Method.POST,
                String.format("http://api.example/ypw/config/getInitConfigs.json?phone=%s",
                        getCurrentOptAccount()), future,
                future, BannerSwitchHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = Maps.newHashMap();
                param.put("userId", ConfigSet.getString("userid"));
                return param;
            }
        };
        exeRequest(request);

        BannerSwitchHttpResult re = null;
        try {
            re = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG + " doHttpFetchRecentlyActivity ", e);
        }

        return re;
    }

    private BannerHttpResult doHttpFetchRecentlyActivity() {
        RequestFuture<BannerHttpResult> future = RequestFuture.newFuture();
        GsonRequest<BannerHttpResult> request = new GsonRequest<BannerHttpResult>(
                Request.Method.POST,
                String.format("http://api.example/ypw/act/getTimelineBanner.json?phone=%s",
                        getCurrentOptAccount()), future,
                future, BannerHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = Maps.newHashMap();
                param.put("userId", ConfigSet.getString("userid"));
                return param;
            }
        };
        exeRequest(request);

        BannerHttpResult re = null;
        try {
            re = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG + " doHttpFetchRecentlyActivity ", e);
        }

        return re;
    }

}
