/*
 * Shows the signed-in user's friend list, fetched by a POST once the activity is created, and lets
 * the user open a friend's page or delete a friend. mUserInfos is created in onCreate and handed
 * to the adapter in onActivityCreated, so every later change goes through that same list followed
 * by notifyDataSetChanged. A header row for adding friends sits above the list, so each list
 * position is shifted by the header count before indexing the adapter. A long-press menu offers
 * deletion, which sends its own POST and removes the entry only after success.
 */
package me.pinv.pin.shaiba.modules.myfriend;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.addfriend.AddFriendActivity;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.myfriend.network.MyFriendHttpResult;
import me.pinv.pin.shaiba.modules.myfriend.network.MyFriendResult;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class MyFriendFragment extends BaseUIFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private ListView mListView;

    private MyFriendAdapter mMyFriendAdapter;

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing it.
     */
    private List<UserInfo> mUserInfos;
    private View mProgressView;
    private View mHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserInfos = Lists.newArrayList();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfriend, container, false);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.image_add).setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.listview);
        mProgressView = view.findViewById(R.id.layout_loading);
        // The header is added here, before the adapter is attached in onActivityCreated.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.layout_myfriend_list_header, null);
        mHeaderView.findViewById(R.id.layout_newfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AddFriendActivity.class));
            }
        });
        mListView.addHeaderView(mHeaderView);
        // Registers the fragment as the context-menu creator so a long press on a row reaches
        // onCreateContextMenu.
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes position 0, so with one header a tap at position 3 is friend 2.
                // A tap on the header becomes -1 and is ignored.
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0 && position < mMyFriendAdapter.getCount()) {
                    // 跳转到个人主页
                    UserInfo userInfo = (UserInfo) mMyFriendAdapter.getItem(position);
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("extra_user_id", userInfo.userId);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here with the list from onCreate. The fetch starts only after the
        // adapter exists, so its success callback can notify it.
        mMyFriendAdapter = new MyFriendAdapter(this, mUserInfos);
        mListView.setAdapter(mMyFriendAdapter);

        // 拉取数据
        doFecthFriendListTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        cursorLoader.getId();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo acmi  = (AdapterView.AdapterContextMenuInfo)menuInfo;
        Logger.d(TAG + " onCreateContextMenu position:" + acmi.position);

        // Long-pressing the header gives a negative position, so the delete item is added only for
        // friend rows.
        int position = acmi.position - mListView.getHeaderViewsCount();
        if (position >= 0) {
            // Item id 0 is what onContextItemSelected checks before starting a deletion.
            menu.add(Menu.NONE, 0, Menu.NONE, "删除该好友");
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Same header shift as in onCreateContextMenu; id 0 exists only for rows at position zero
        // or more.
        int position=menuInfo.position - mListView.getHeaderViewsCount();
        Logger.d(TAG + " onContextItemSelected position:" + position);
        if (item.getItemId() == 0) {
            UserInfo userInfo = (UserInfo) mMyFriendAdapter.getItem(position);
            doDeleteFriendTask(userInfo);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the add button uses this fragment as its listener; the other clickable views have
        // their own.
        switch (v.getId()) {
            case R.id.image_add:
                startActivity(new Intent(mContext, AddFriendActivity.class));
                break;
        }
    }


    /**
     * Posts the current user id and the friend id, with the phone number in the query string. The
     * progress dialog is created in onPreHttpRequest and dismissed in both result callbacks, so
     * those callbacks rely on the pre-request hook running first.
     */
    private void doDeleteFriendTask(final UserInfo userInfo) {
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", ConfigSet.getString("userid"));
        params.put("friendId", userInfo.userId);
        uiAsyncHttpPostRequest(String.format("http://friends-api.example/ypw/friend/deleteFriend.json?phone=%s",
                C.getPhone()), params, new HttpRequestListener() {
            SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                dialog.dismiss();
                // Removes that same UserInfo object from the shared list, then refreshes the
                // adapter so the row disappears. On failure the list is left untouched.
                mUserInfos.remove(userInfo);
                mMyFriendAdapter.notifyDataSetChanged();
                Toast.makeText(mContext, "删除好友成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                dialog.dismiss();
                Toast.makeText(mContext, "删除好友失败", Toast.LENGTH_LONG).show();
            }
        }, BaseHttpResult.class);
    }

    private BaseHttpResult doHttpDeleteFriends(final String friendId) {
        Logger.d(TAG + " doHttpDeleteFriends " + friendId);
        RequestFuture<BaseHttpResult> future = RequestFuture.newFuture();
        String url = String.format("http://friends-api.example/ypw/friend/deleteFriend.json?phone=%s",
                C.getPhone());
        GsonRequest<BaseHttpResult> request = new GsonRequest<BaseHttpResult>(Request.Method.POST, url
                , future, future, BaseHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> headers = Maps.newHashMap();
                headers.put("userId", ConfigSet.getString("userid"));
                headers.put("friendId", friendId);
                return headers;
            }
        };
        exeRequest(request);
        BaseHttpResult result;
        try {
            result = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG + " doHttpFetchFriendList ", e);
            result = null;
        }
        return result;
    }

    /**
     * Replaces the contents in place; a null list from the server leaves it empty rather than
     * keeping stale entries.
     */
    private void notifyHttpRequestSuccess(List<UserInfo> userInfoList) {
        mUserInfos.clear();
        if (userInfoList != null) {
            mUserInfos.addAll(userInfoList);
        }
        mMyFriendAdapter.notifyDataSetChanged();
    }

    /**
     * Sends only the current user id, and the list stays hidden behind the loading view while the
     * request is in flight.
     */
    private void doFecthFriendListTask() {
        HashMap<String, String > params = Maps.newHashMap();
        params.put("userId", ConfigSet.getString("userid"));
        uiAsyncHttpPostRequest("http://friends-api.example/ypw/friend/list.json",
                params, new HttpRequestListener() {
                    @Override
                    public void onPreHttpRequest(GsonRequest request) {
                        mListView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHttpRequestSuccess(Object obj) {
                        mProgressView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);

                        // The listener delivers the payload, cast here to MyFriendResult, rather
                        // than the MyFriendHttpResult type given as the response class.
                        MyFriendResult result = (MyFriendResult) obj;
                        notifyHttpRequestSuccess(result.friendList);
                    }

                    @Override
                    public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                        Logger.d(TAG + " doFecthFriendListTask onHttpRequestFailed " + errorCode);
                        Toast.makeText(mContext, "拉取好友列表失败", Toast.LENGTH_LONG).show();
                        // On failure the loading view is hidden and a toast is shown; the list's
                        // visibility is not changed here.
                        mProgressView.setVisibility(View.GONE);
                    }
                }, MyFriendHttpResult.class);
    }

    private MyFriendHttpResult doHttpFetchMyFriends() {
        Logger.d(TAG + " doHttpFetchWishList ");
        RequestFuture<MyFriendHttpResult> future = RequestFuture.newFuture();
        String url = "http://friends-api.example/ypw/friend/list.json";
        GsonRequest<MyFriendHttpResult> request = new GsonRequest<MyFriendHttpResult>(Request.Method.POST, url
                , future, future, MyFriendHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> headers = Maps.newHashMap();
                headers.put("userId", ConfigSet.getString("userid"));
                return headers;
            }
        };
        exeRequest(request);
        MyFriendHttpResult result;
        try {
            result = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG + " doHttpFetchFriendList ", e);
            result = null;
        }
        return result;
    }

}
