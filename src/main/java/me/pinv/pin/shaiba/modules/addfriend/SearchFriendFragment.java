/*
 * Searches for users by nickname as the user types, and shows the matches in a list. Each change
 * in the search bar text is stored in mCurrentQuery and starts an asynchronous POST carrying the
 * stored user id and the text. The callbacks of each request drop their result unless its nickname
 * still equals mCurrentQuery. Matches are copied into mUserInfos, the same list the adapter was
 * built with, and the adapter is then told to update. A blocking variant sends the same request
 * through a future and waits for the reply.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.RequestFuture;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.addfriend.network.SearchFriendHttpResult;
import me.pinv.pin.shaiba.modules.addfriend.network.SearchFriendResult;
import me.pinv.pin.shaiba.modules.addfriend.widget.SearchBar;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class SearchFriendFragment extends BaseUIFragment implements View.OnClickListener {

    private View mSkipView;
    private SearchBar mSearchBar;
    private ListView mListView;
    private View mProgressView;
    private View mEmptyView;

    private AddFriendAdapter mAddFriendAdapter;
    /**
     * Shared with the adapter, so it is refilled in place rather than replaced.
     */
    private List<UserInfo> mUserInfos;
    /**
     * Latest text from the search bar, used to tell which in-flight reply is still current.
     */
    private String mCurrentQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it already exists when onActivityCreated hands it to the adapter.
        mUserInfos = Lists.newArrayList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchfriend, container, false);
        mSkipView = view.findViewById(R.id.btn_skip);
        mSearchBar = (SearchBar) view.findViewById(R.id.searchbar);
        mListView = (ListView) view.findViewById(R.id.listview);
        mProgressView = view.findViewById(R.id.view_progress);
        mEmptyView = view.findViewById(R.id.view_emtpy);

        mSkipView.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        mSearchBar.setOnSearchBarClickListener(new SearchBar.OnSearchBarClickListener() {
            @Override
            public void onTextChangedListener(View view, String text) {
                mCurrentQuery = text;
                // Empty text sends no request: it hides the progress view and clears the list.
                if(TextUtils.isEmpty(text)) {
                    mProgressView.setVisibility(View.GONE);
                    mAddFriendAdapter.clearList();
                } else {
                    doSearchUserTask(text);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAddFriendAdapter = new AddFriendAdapter(this, mUserInfos);
        mListView.setAdapter(mAddFriendAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                getActivity().finish();
                break;
        }
    }

    private void doSearchUserTask(final String nickname) {
        String url = "http://api.example/ypw/user/getUserByNick.json";
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", ConfigSet.getString("userid"));
        params.put("nick", nickname);

        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest gsonRequest) {
                // Each new request shows progress and hides the empty view; INVISIBLE keeps the
                // view's layout space.
                mProgressView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onHttpRequestSuccess(Object o) {
                // Replies can arrive out of order. For example, typing "ab" and then "abc" starts
                // two requests; if the "ab" reply lands after mCurrentQuery became "abc", it is
                // ignored, so the list always matches the current text.
                if (!TextUtils.equals(nickname, mCurrentQuery)) {
                    return;
                }
                mProgressView.setVisibility(View.GONE);

                SearchFriendResult r = (SearchFriendResult) o;
                ArrayList<UserInfo> userInfo = r.userList;
                // Both a null list and an empty list count as no matches: the adapter is cleared
                // and the empty view shown.
                if (userInfo != null && userInfo.size() > 0) {
                    mUserInfos.clear();
                    mUserInfos.addAll(userInfo);
                    mAddFriendAdapter.updateList(mUserInfos);
                } else {
                    mAddFriendAdapter.clearList();
                    mEmptyView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onHttpRequestFailed(String s, String s1, Object o) {
                if (!TextUtils.equals(nickname, mCurrentQuery)) {
                    return;
                }
                mProgressView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "搜索好友失败", Toast.LENGTH_SHORT).show();
            }
        }, SearchFriendHttpResult.class);
    }

    /**
     * Synchronous form of the search: it builds a POST with the same parameters, and the future
     * serves as both the success and the error listener.
     */
    private SearchFriendHttpResult doHttpFetchRecommendFriends(final String nickname) {
        Logger.d(TAG + " doHttpFetchRecommendFriends ");
        RequestFuture<SearchFriendHttpResult> future = RequestFuture.newFuture();
        GsonRequest<SearchFriendHttpResult> request = new GsonRequest<SearchFriendHttpResult>(GsonRequest.Method.POST, "http://api.example/ypw/user/getUserByNick.json",
                future, future, SearchFriendHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = Maps.newHashMap();
                params.put("userId", ConfigSet.getString("userid"));
                params.put("nick", nickname);
                return params;
            }
        };
        exeRequest(request);

        SearchFriendHttpResult response;
        try {
            // Blocks the calling thread for up to 30 seconds; a timeout, an interrupt or a request
            // error all return null.
            response = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG + " doHttpFetchFriendList ", e);
            return null;
        }
        return response;
    }
}
