/*
 * Shows the user's notifications: a header row summarizing new-friend card exchanges from local
 * storage, and a list fetched from the server. onCreateView builds the views and click handlers,
 * onActivityCreated fills the header and starts the fetch, and each response replaces the list's
 * adapter. The update time of the first returned item is stored and sent with the next request,
 * and leaving the view marks all stored news as read on a background thread. Back reopens
 * ShaibaActivity when it is not already active.
 */
package me.pinv.pin.shaiba.modules.notify;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.provider.dao.NewsDao;
import me.pinv.pin.shaiba.modules.cardexchange.CardExchangeActivity;
import me.pinv.pin.shaiba.modules.cardexchange.network.NofityHttpResult;
import me.pinv.pin.shaiba.modules.cardexchange.network.NotifysResult;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.storage.NewsSpStorage;
import me.pinv.pin.support.log.Logger;

public class NotifyFragment extends BaseUIFragment implements View.OnClickListener {

    private View mHeaderView;
    private ImageView mNewFriendPortraitImageView;
    private TextView mNewFriendCountTextView;
    private NotifyAdapter mNotifyAdapter;
    protected ListView mListView;
    private View mListLayout;
    private View mProgressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notify, container, false);
        mListLayout = root.findViewById(R.id.layout_list);
        mListView = (ListView) root.findViewById(R.id.listview);
        mProgressView = root.findViewById(R.id.view_progress);

        root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        /**
         * 加入列表头部
         */
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.list_header_notify, null);
        mNewFriendCountTextView = (TextView) mHeaderView.findViewById(R.id.image_newfriend_count);
        mNewFriendPortraitImageView = (ImageView) mHeaderView.findViewById(R.id.image_newfriend_portrait);
        mHeaderView.findViewById(R.id.layout_newfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CardExchangeActivity.class));
            }
        });
        // The header is added as not selectable, and it shifts list positions by one, which is why
        // the click handler asks the parent rather than the adapter for the item.
        mListView.addHeaderView(mHeaderView, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the ListView's header-aware wrapper, so position
                // 1 maps to the first notification.
                NotifysResult.Notify notify = (NotifysResult.Notify) parent.getItemAtPosition(position);
                // Every type except "8" opens the article detail for the notification's product
                // id; type "8" rows do nothing when clicked.
                if (!"8".equals(notify.type)) {
                    Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                    intent.putExtra("extra_product_id", notify.productId);
                    startActivity(intent);
                }
            }
        });

        return root;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* 设置新朋友更新内容 */
        NewsSpStorage.CardExchangeSummary exchangeSummary = NewsSpStorage.getCardExchangeSummary();
        // A null summary means nothing is stored, so the count and portrait are hidden; otherwise
        // the total count is shown as text and the most recent head image is loaded.
        if (exchangeSummary != null) {
            mNewFriendCountTextView.setVisibility(View.VISIBLE);
            mNewFriendCountTextView.setText(exchangeSummary.totalCount + "");
            mNewFriendPortraitImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(exchangeSummary.recentlyHeadImage,
                    mNewFriendPortraitImageView, ImageLoaderContants.getPortraitDisplayImageOptions(),
                    ImageLoaderContants.getAnimateFirstListener());
        } else {
            mNewFriendCountTextView.setVisibility(View.GONE);
            mNewFriendPortraitImageView.setVisibility(View.GONE);
        }

        doLoadRemoteFriendsNotifys();
    }

    @Override
    public void onDestroyView() {
        // Runs before the view is torn down, on its own thread so the database update does not
        // block the main thread.
        setAllNotificationRead();
        super.onDestroyView();
    }

    private void setAllNotificationRead() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new NewsDao();
                NewsDao.setAllRead(getCurrentOptAccount());
            }
        }).start();
    }

    private void doLoadRemoteFriendsNotifys() {
        // This is 0 when nothing has been stored yet, so the first request sends an update time of
        // 0.
        long lastUpdateTime = getLastUpdateTime();
        Logger.d(TAG + " doLoadRemoteFriendsNotifys lastUpdateTime:" + lastUpdateTime);
        String url = String.format("https://notify-api.example/ypw/notify/getNotifyList.json?phone=%s", getCurrentOptAccount());
        Map<String, String> params = Maps.newHashMap();
        params.put("userId", getUserId());
        // All values go as strings: user id, page size 20, category "1" and the stored update
        // time; the current account goes in the query string.
        params.put("size", "20");
        params.put("updateTime", lastUpdateTime + "");
        params.put("category", "1");
        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // Progress stays visible and the list hidden until a success or failure callback
                // runs.
                mProgressView.setVisibility(View.VISIBLE);
                mListLayout.setVisibility(View.GONE);
            }

            @Override
            public void onHttpRequestSuccess(Object responseObject) {
                mProgressView.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);

                Logger.d(TAG + " onHttpRequestSuccess " + responseObject);

                NotifysResult notifysResult = (NotifysResult) responseObject;
                ArrayList<NotifysResult.Notify> notifys = notifysResult.notifys;
                // A new adapter is built for each response, so the shown list is replaced rather
                // than appended to.
                mNotifyAdapter = new NotifyAdapter(NotifyFragment.this, notifys);
                mListView.setAdapter(mNotifyAdapter);

                // An empty response leaves the stored update time unchanged, so the next request
                // sends the same value.
                if (notifys.size() > 0) {
                    updateUpdateTimeToPersist(notifys.get(0).updateTime);
                }
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object responseObject) {
                // Only the progress view is hidden here, and a long toast is shown; the list
                // layout stays hidden from onPreHttpRequest.
                mProgressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_LONG).show();
            }
        }, NofityHttpResult.class);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only after replacing itself with ShaibaActivity; false lets NotifyActivity
        // run the default back action.
        boolean isBacked = false;
        if (!ShaibaActivity.isInstanceActive()) {
            startActivity(new Intent(mContext, ShaibaActivity.class));
            getActivity().finish();
            isBacked = true;
        }
        return isBacked;
    }

    private void updateUpdateTimeToPersist(long updateTime) {
        // A non-positive time is replaced by the current clock time before storing; for example, 0
        // becomes System.currentTimeMillis(), so later requests never send 0 again.
        if (updateTime <= 0) updateTime = System.currentTimeMillis();
        ConfigSet.setLong("last_notify_fetch_update_time", updateTime);
    }

    private long getLastUpdateTime() {
        return ConfigSet.getLong("last_notify_fetch_update_time", 0);
    }
}
