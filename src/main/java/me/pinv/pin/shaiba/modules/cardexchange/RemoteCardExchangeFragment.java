/*
 * Shows a list of card-exchange notifications fetched from the server once the hosting activity is
 * created. onActivityCreated calls doLoadRemoteFriendsNotifys, whose listener swaps a progress
 * view against the list layout and, on success, wraps the returned notifys in a
 * RemoteCardExchangeAdapter and stores the fetch time in ConfigSet. The cancel button finishes the
 * activity, and back opens ShaibaActivity first when no instance of it is active.
 */
package me.pinv.pin.shaiba.modules.cardexchange;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.cardexchange.network.NofityHttpResult;
import me.pinv.pin.shaiba.modules.cardexchange.network.NotifysResult;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.storage.NewsSpStorage;
import me.pinv.pin.support.log.Logger;

public class RemoteCardExchangeFragment extends BaseUIFragment {
    private View mListLayout;
    private ListView mListView;
    private RemoteCardExchangeAdapter mCardExchangeAdapter;
    private View mProgressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card_exchange, container, false);
        mListLayout = root.findViewById(R.id.layout_list);
        mListView = (ListView) root.findViewById(R.id.listview);
        mProgressView = root.findViewById(R.id.view_progress);

        root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The ListView shows this view instead of rows whenever the adapter has zero items, so an
        // empty notifys list from the server lands here.
        mListView.setEmptyView(root.findViewById(R.id.view_emtpy));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView, so the views assigned there exist
        // before the listener touches them.
        doLoadRemoteFriendsNotifys();
    }

    @Override
    public void onDestroyView() {
        // Runs before super on each view teardown, so the stored card-exchange summary is cleared
        // whenever this screen's view goes away.
        NewsSpStorage.deleteCardExchangeSummary();
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, "删除该好友");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // AdapterContextMenuInfo.position counts ListView header rows, so they are subtracted to
        // get the data index; with one header, a touched position of 3 gives 2.
        int position = menuInfo.position - mListView.getHeaderViewsCount();
        Logger.d(TAG + " onContextItemSelected position:" + position);
        if (item.getItemId() == 0) {
        }
        return super.onContextItemSelected(item);
    }

    private void doLoadRemoteFriendsNotifys() {
        // Reads the stored time only for logging; the request below sends its own updateTime
        // value.
        long lastUpdateTime = getLastUpdateTime();
        Logger.d(TAG + " doLoadRemoteFriendsNotifys lastUpdateTime:" + lastUpdateTime);
        String requestUrl = String.format("http://api.example/ypw/notify/getNotifyList.json?phone=%s", getCurrentOptAccount());
        Map<String, String> params = Maps.newHashMap();
        params.put("userId", getUserId());
        params.put("size", "20");
        params.put("updateTime", "0");
        params.put("category", "2");
        uiAsyncHttpPostRequest(requestUrl, params, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
                mProgressView.setVisibility(View.VISIBLE);
                mListLayout.setVisibility(View.GONE);

            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                mProgressView.setVisibility(View.GONE);
                mListLayout.setVisibility(View.VISIBLE);

                Logger.d(TAG + " onHttpRequestSuccess " + obj);
                // The result object is cast to NotifysResult and a fresh adapter replaces any
                // earlier one on each successful load.
                mCardExchangeAdapter = new RemoteCardExchangeAdapter(RemoteCardExchangeFragment.this,
                        ((NotifysResult) obj).notifys);
                mListView.setAdapter(mCardExchangeAdapter);

                // The timestamp is written only after a successful load, so a failed request
                // leaves the previous value in place.
                updateUpdateTimeToPersist();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                // After a failure the list layout stays hidden from onPreHttpRequest, leaving only
                // the toast as feedback.
                mProgressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_LONG).show();
            }
        }, NofityHttpResult.class);
    }

    @Override
    public boolean onBackPressed() {
        if (!ShaibaActivity.isInstanceActive()) {
            Intent intent = new Intent(mContext, ShaibaActivity.class);
            startActivity(intent);
            getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * Shares the "last_fetch_update_time" key with getLastUpdateTime, so both must change
     * together.
     */
    private void updateUpdateTimeToPersist() {
        long currentTimeMillis = System.currentTimeMillis();
        ConfigSet.setLong("last_fetch_update_time", currentTimeMillis);
    }

    private long getLastUpdateTime() {
        // Yields 0 when no fetch has ever been stored.
        return ConfigSet.getLong("last_fetch_update_time", 0L);
    }

}
