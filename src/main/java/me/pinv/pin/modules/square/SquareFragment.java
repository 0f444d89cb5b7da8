package me.pinv.pin.modules.square;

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
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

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
import me.pinv.pin.modules.exercise.ExerciseActivity;
import me.pinv.pin.modules.square.network.Banner;
import me.pinv.pin.modules.square.network.BannerHttpResult;
import me.pinv.pin.modules.square.network.BannerSwitchHttpResult;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.ProductListResult;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.NewsTable;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.news.NewsActivity;
import me.pinv.pin.shaiba.modules.shaiba.BaseTabFragment;
import me.pinv.pin.shaiba.modules.shaiba.widget.TabContainer;
import me.pinv.pin.shaiba.modules.timeline.TimelineAdapter;
import me.pinv.pin.shaiba.modules.timeline.widget.NotifyForTitleBar;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.widget.toplistview.TopFillListView;

public class SquareFragment extends BaseTabFragment
  implements
    LoaderManager.LoaderCallbacks<Cursor>,
    ContactInfoCache.OnContactListener,
    TopFillListView.IXListViewListener,
    AbsListView.OnScrollListener {

  public static final String ACTION_LIST_DATA_CHNAGED = "me.pinv.pin.action.list_data_changed";

  private final int LOAD_ID_LOAD_TIMELINE = 1;
  private final int LOAD_ID_LOAD_NOTIFY = 2;

  private TimelineAdapter mTimelineAdapter;
  protected Handler mHandler = new Handler();
  private boolean isFirstShowNotifyInTitleBar = true;

  private TopFillListView mListView;

  private View mTitlebar;
  private NotifyForTitleBar mNotifyForTitleBar;

  public SquareFragment() {
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_square, container, false);
    mTitlebar = rootView.findViewById(R.id.layout_titlebar);
    mNotifyForTitleBar = (NotifyForTitleBar) rootView.findViewById(R.id.titlebar);

    mListView = (TopFillListView) rootView.findViewById(R.id.list);

    mNotifyForTitleBar.setTitle("体验家");
    mNotifyForTitleBar.setOnNotifyClickListener(new NotifyForTitleBar.OnNotifyClickListener() {
      @Override public void onNotifyClick(View v) {
        startActivity(new Intent(mContext, NewsActivity.class));
      }
    });
    return rootView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mTimelineAdapter = new TimelineAdapter(this);
    initViews();

    getLoaderManager().initLoader(LOAD_ID_LOAD_TIMELINE, null, this);
    getLoaderManager().initLoader(LOAD_ID_LOAD_NOTIFY, null, this);

    ContactInfoCache.getIntance().registerContactListener(this);
    LocalBroadcastManager.getInstance(mContext)
        .registerReceiver(mReceiver, new IntentFilter(ACTION_LIST_DATA_CHNAGED));

    autoUpdateTimelineFromServer();

    doFetchRecentlyActivityTask();
  }

  private void initViews() {
    mListView.setPullLoadEnable(true);
    mListView.setAutoLoadEnable(true);

    mListView.setXListViewListener(this);
    mListView.setAdapter(mTimelineAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int ipos = position - mListView.getHeaderViewsCount();
        Logger.d(TAG + " onItemClick------- position:" + ipos);

        if (ipos >= mTimelineAdapter.getCount() || ipos < 0) {
          Logger.w(TAG + " onItemClick error position:" + ipos);
          return;
        }
        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        Product timeline = mTimelineAdapter.getItem(ipos);
        Logger.d(TAG + " onItemClick " + timeline);
        intent.putExtra("extra_product_id", timeline.productId);
        startActivity(intent);
      }
    });

    mListView.setOnScrollListener(this);
  }

  @Override public void onDestroyView() {
    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    getLoaderManager().destroyLoader(LOAD_ID_LOAD_TIMELINE);
    getLoaderManager().destroyLoader(LOAD_ID_LOAD_NOTIFY);
    ContactInfoCache.getIntance().unregisterContactListener(this);
    super.onDestroyView();
  }

  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(ACTION_LIST_DATA_CHNAGED) && mTimelineAdapter != null) {
        mTimelineAdapter.notifyDataSetChanged();
      }
    }
  };

  @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader loader = null;
    if (id == LOAD_ID_LOAD_TIMELINE) {
      String where = "tag_key=\"\" and opt_user=? and mime_type=2";
      String[] whereArgs = new String[] { String.valueOf(getCurrentOptAccount()) };
      String order = "create_time desc";
      loader = new CursorLoader(getActivity(), TimelineTable.COLUMNS.CONTENT_URI,
          TimelineTable.ALL_COLUMNS, where, whereArgs, order);
    } else if (id == LOAD_ID_LOAD_NOTIFY) {
      String[] projection = new String[] { "_id" };
      String where = "read=0 and opt_user=?";
      String[] whereArgs = new String[] { String.valueOf(getCurrentOptAccount()) };
      loader = new CursorLoader(mContext, NewsTable.CONTENT_URI, projection, where, whereArgs, null);
    }
    return loader;
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    int id = loader.getId();
    if (id == LOAD_ID_LOAD_TIMELINE) {
      if (data != null) {
        Logger.d(TAG + " onLoadFinished count:" + data.getCount());
        mTimelineAdapter.swapCursor(data);
      }
    } else if (id == LOAD_ID_LOAD_NOTIFY) {
      final int count = data.getCount();
      if (isFirstShowNotifyInTitleBar) {
        isFirstShowNotifyInTitleBar = false;
        //2s后显示当前未读消息条数
        mHandler.postDelayed(new Runnable() {
          @Override public void run() {
            notifyTitleBarChanged(count);
          }
        }, 2 * 1000);
      } else {
        notifyTitleBarChanged(count);
      }
    }
  }

  @Override public void onLoaderReset(Loader<Cursor> loader) {
    if (loader.getId() == LOAD_ID_LOAD_TIMELINE) mTimelineAdapter.changeCursor(null);
  }

  private void notifyTitleBarChanged(int count) {
    if (mTitlebar.getVisibility() == View.VISIBLE && mTitlebar.isEnabled() && !mTitleBarAnimaing) {
      if (count > 0) {
        mNotifyForTitleBar.showNotifyMessage("通知・" + count);
      } else {
        //hiddenNotify
        mNotifyForTitleBar.hiddenNofityMessage();
      }
    } else {
      //no anim, just set it
      if (count > 0) {
        mNotifyForTitleBar.showNotifyMessageWithNoAnim("通知・" + count);
      } else {
        mNotifyForTitleBar.hiddenNofityMessageWithNoAnim();
      }
    }
  }

  @Override public void onContactLoadFinish() {
    if (mTimelineAdapter != null) {
    }
  }

  protected List<Product> fetchTimelineFeedFromNetwork(long time, boolean forward) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("size", "15");
    if (forward) {
      params.put("startTimestamp", "" + time);
      params.put("endTimestamp", "");
    } else {
      params.put("startTimestamp", "");
      params.put("endTimestamp", "" + time);
    }
    params.put("tag", "");
    ProductListResult httpResult =
        SbHttpClient.execute("http://api.example/ypw/product/listExperience.json" + "?phone=" + getCurrentOptAccount(),
            params, ProductListResult.class);
    if (httpResult != null && httpResult.data != null) {
      return httpResult.data.products;
    }
    return null;
  }

  private void persistantTimeline(List<Product> productList, boolean delete) {
    Logger.d(TAG + " persistantTimeline ");
    if (delete) {
      TimelineDao.batchInsertDataAfterDeleteEarlierData(productList, TimelineTable.MIME_TYPE_SQUARE, "");
    } else {
      TimelineDao.batchInsertData(productList, TimelineTable.MIME_TYPE_SQUARE, "");
    }
  }

  @Override protected void onTabDoubleClick(TabContainer tabContainer) {
    if (mListView != null) {
      mListView.setSelectionFromTop(0, 0);
    }
  }

  private int mLastFirstVisiableItem = -1;
  private boolean mTitleBarAnimaing;

  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    if (mLastFirstVisiableItem > 0) {
      if (firstVisibleItem > mListView.getHeaderViewsCount()
          && firstVisibleItem > mLastFirstVisiableItem) {
        //hidden
        startTitleBarHiddenAnim();
      } else if (firstVisibleItem < mLastFirstVisiableItem) {
        //show
        startTitleBarShowAnim();
      }
    }
    mLastFirstVisiableItem = firstVisibleItem;
  }

  private void startTitleBarHiddenAnim() {
    if (mTitlebar.getVisibility() == View.VISIBLE && mTitlebar.isEnabled()) {
      ObjectAnimator hideAnim =
          ObjectAnimator.ofFloat(mTitlebar, "translationY", -mTitlebar.getHeight());
      hideAnim.setInterpolator(new DecelerateInterpolator());
      hideAnim.setDuration(500);
      hideAnim.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
          mTitlebar.setVisibility(View.VISIBLE);
          mTitlebar.setEnabled(false);
          mTitleBarAnimaing = true;
        }

        @Override public void onAnimationEnd(Animator animation) {
          mTitlebar.setVisibility(View.INVISIBLE);
          mTitlebar.setEnabled(true);
          mTitleBarAnimaing = false;

          if (mLastFirstVisiableItem == 0) {
            startTitleBarShowAnim();
          }
        }

        @Override public void onAnimationCancel(Animator animation) {

        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
      });
      hideAnim.start();
    }
  }

  private void startTitleBarShowAnim() {
    if (mTitlebar.getVisibility() == View.INVISIBLE && mTitlebar.isEnabled()) {
      ObjectAnimator hideAnim = ObjectAnimator.ofFloat(mTitlebar, "translationY", 0);
      hideAnim.setInterpolator(new DecelerateInterpolator());
      hideAnim.setDuration(500);
      hideAnim.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
          mTitlebar.setVisibility(View.VISIBLE);
          mTitlebar.setEnabled(false);
          mTitleBarAnimaing = true;
        }

        @Override public void onAnimationEnd(Animator animation) {
          mTitlebar.setVisibility(View.VISIBLE);
          mTitlebar.setEnabled(true);
          mTitleBarAnimaing = false;
        }

        @Override public void onAnimationCancel(Animator animation) {

        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
      });
      hideAnim.start();
    }
  }

  /*refresh listview staff and operation*/
  private void onLoad() {
    mListView.stopRefresh();
    mListView.stopLoadMore();
    mListView.setRefreshTime("刚刚");
  }

  @Override public void onRefresh() {
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        //更新数据
        new PoolAsyncTask<Void, Integer, List<Product>>() {

          @Override protected List<Product> doInBackground(Void... params) {
            List<Product> productList = fetchTimelineFeedFromNetwork(0, true);
            if (productList != null && productList.size() > 0) {
              updateTimelineUpdateTimeToPersist();
              persistantTimeline(productList, true);
            }

            return null;
          }

          @Override protected void onPostExecute(List<Product> productList) {
            onLoad();
          }
        }.execute();
      }
    }, 2 * 1000);
  }

  @Override public void onLoadMore() {
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        //更新数据
        long lastTime = 0;
        if (mTimelineAdapter.getCount() > 0) {
          Product product = mTimelineAdapter.getItem(mTimelineAdapter.getCount() - 1);
          lastTime = product.createTime;
        }
        final long st = lastTime;
        new PoolAsyncTask<Void, Integer, List<Product>>() {

          @Override protected List<Product> doInBackground(Void... params) {
            List<Product> productList = fetchTimelineFeedFromNetwork(st, false);
            if (productList != null && productList.size() > 0) {
              persistantTimeline(productList, false);
            }

            return null;
          }

          @Override protected void onPostExecute(List<Product> productList) {
            onLoad();
          }
        }.execute();
      }
    }, 2 * 1000);
  }

  private void autoUpdateTimelineFromServer() {
    long lastUpdateTime = ConfigSet.getLong("last_square_update_time", 0);
    if (System.currentTimeMillis() - lastUpdateTime > 86400000) {
    }

    mListView.postDelayed(new Runnable() {
      @Override public void run() {
        mListView.startUpdateImmediate();
      }
    }, 200);
  }

  private void updateTimelineUpdateTimeToPersist() {
    ConfigSet.setLong("last_square_update_time", System.currentTimeMillis());
  }

  private void notifyNewActivityComming(final Banner banner) {
    Logger.v(TAG + " notifyNewActivityComming " + banner);
    View header =
        LayoutInflater.from(mContext).inflate(R.layout.layout_square_list_header, null, false);
    final ImageView imageView = (ImageView) header.findViewById(R.id.image_activity);
    ImageLoader.getInstance()
        .displayImage(banner.picUrl, imageView, ImageLoaderContants.getDefaultPicImageOption(),
            new SimpleImageLoadingListener() {
              @Override public void onLoadingStarted(String imageUri, View view) {
              }

              @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
    header.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(mContext, ExerciseActivity.class);
        intent.putExtra("extra_target_url", buildActUrl(banner.gotoUrl));
        startActivity(intent);
      }
    });
    mListView.addHeaderView(header);
  }

  private int calcBannerHeight(Banner banner) {
    int scrWidth = AppUtil.getScreenWidth(mContext);
    int originW = Integer.parseInt(banner.width);
    int originH = Integer.parseInt(banner.height);

    int scrHeight = originH * scrWidth / originW;

    return scrHeight;
  }

  private String buildActUrl(String actBaseUrl) {
    return actBaseUrl.contains("?") ? actBaseUrl + "&userId=" + ConfigSet.getString(
        "userid") : actBaseUrl + "?userId=" + ConfigSet.getString(
        "userid");
  }

  // asyntask do fetch
  private void doFetchRecentlyActivityTask() {
    if (isLogin()) {
      new PoolAsyncTask<Object, Integer, BannerHttpResult>() {

        @Override
        protected BannerHttpResult doInBackground(Object... params) {
          BannerHttpResult result = null;
          BannerSwitchHttpResult switchHttpResult = doHttpFetchBannerSwitch();
          Logger.v(TAG + " doFetchRecentlyActivityTask " + switchHttpResult);
          if (switchHttpResult != null
              && switchHttpResult.data != null
              && switchHttpResult.data.isBannerSwitch()) {
            result = doHttpFetchRecentlyActivity();
          }
          return result;
        }

        @Override protected void onPostExecute(BannerHttpResult result) {
          if (mContext == null) return;
          if (result != null && !result.isFailed()) { // notify
            Banner banner = result.data.banner;
            notifyNewActivityComming(banner);
          }
        }
      }.execute();
    }
  }

  ///asyn do http request
  private BannerSwitchHttpResult doHttpFetchBannerSwitch() {
    BannerSwitchHttpResult httpResult = null;

    RequestFuture<BannerSwitchHttpResult> future = RequestFuture.newFuture();
    GsonRequest<BannerSwitchHttpResult> httpRequest =
        new GsonRequest<BannerSwitchHttpResult>(Request.Method.POST, String.format(
            "http://api.example/ypw/config/getInitConfigs.json?phone=%s", getCurrentOptAccount()), future,
            future, BannerSwitchHttpResult.class) {

          @Override protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> headers = Maps.newHashMap();
            headers.put("userId", ConfigSet.getString("userid"));
            return headers;
          }
        };
    exeRequest(httpRequest);

    try {
      //set time out is 30s
      httpResult = future.get(30, TimeUnit.SECONDS);
    } catch (Exception e) {
      Logger.w(TAG + " doHttpFetchRecentlyActivity ", e);
    }

    return httpResult;
  }

  private BannerHttpResult doHttpFetchRecentlyActivity() {
    BannerHttpResult httpResult = null;

    RequestFuture<BannerHttpResult> future = RequestFuture.newFuture();
    GsonRequest<BannerHttpResult> httpRequest =
        new GsonRequest<BannerHttpResult>(Request.Method.POST,
            String.format("http://api.example/ypw/act/getTimelineBanner.json?phone=%s", getCurrentOptAccount()),
            future, future, BannerHttpResult.class) {

          @Override protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> headers = Maps.newHashMap();
            headers.put("userId", ConfigSet.getString("userid"));
            return headers;
          }
        };
    exeRequest(httpRequest);

    try {
      //set time out is 30s
      httpResult = future.get(30, TimeUnit.SECONDS);
    } catch (Exception e) {
      Logger.w(TAG + " doHttpFetchRecentlyActivity ", e);
    }

    return httpResult;
  }
}
