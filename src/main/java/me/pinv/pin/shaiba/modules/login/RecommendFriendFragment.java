package me.pinv.pin.shaiba.modules.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.network.Urls;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.addfriend.network.RecommendFriendsHttpResult;
import me.pinv.pin.shaiba.modules.addfriend.network.RecommendFriendsResult;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

/**
 * Users recommended to a new user, each with an add button. The list comes from the
 * extra_userinfos argument; without it the server's recommendation is fetched. Skip goes on to the
 * main screen.
 */
public class RecommendFriendFragment extends BaseUIFragment implements View.OnClickListener {

    public static final int REQUEST_CODE_ADDFRIEND = 1;

    private ListView mListView;
    private View mProgressView;
    private View mEmptyView;

    private RecommendFriendAdapter mRecommendFriendAdapter;
    private List<UserInfo> mUserInfos;

    /**
     * User ids for which the verify screen returned OK. The adapter shows their rows as waiting.
     */
    private Set<String> mOptFriendIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfos = Lists.newArrayList();
        mOptFriendIds = Sets.newHashSet();

        Bundle args = getArguments();
        if (args != null) {
            @SuppressWarnings("unchecked")
            ArrayList<UserInfo> userInfos = (ArrayList<UserInfo>) args.getSerializable(RecommendFriendActivity.EXTRA_USERINFOS);
            if (userInfos != null) {
                mUserInfos.addAll(userInfos);
            }
        }
        Logger.d(TAG + " onCreate " + mUserInfos.size());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_friend, container, false);
        mListView = (ListView) view.findViewById(R.id.listview);
        mProgressView = view.findViewById(R.id.view_progress);
        mEmptyView = view.findViewById(R.id.view_emtpy);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_skip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the adapter reads its context from the attached activity
        mRecommendFriendAdapter = new RecommendFriendAdapter(this, mUserInfos);
        mListView.setAdapter(mRecommendFriendAdapter);

        if (mUserInfos.isEmpty()) {
            doFetchRecommendFriendsTask();
        } else {
            mProgressView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                getActivity().finish();
                break;
            case R.id.btn_skip:
                startActivity(new Intent(mContext, ShaibaActivity.class));
                getActivity().finish();
                break;
        }
    }

    private void doFetchRecommendFriendsTask() {
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", ConfigSet.getString("userid"));

        uiAsyncHttpPostRequest(Urls.GET_RECOMMEND_FRIENDS, params, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
                mProgressView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                mProgressView.setVisibility(View.GONE);
                RecommendFriendsResult result = (RecommendFriendsResult) obj;
                if (result != null && result.userList != null && !result.userList.isEmpty()) {
                    mUserInfos.clear();
                    mUserInfos.addAll(result.userList);
                    mRecommendFriendAdapter.updateList(mUserInfos);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object extra) {
                if (mContext == null) {
                    return;
                }
                mProgressView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "获取推荐好友失败", Toast.LENGTH_SHORT).show();
            }
        }, RecommendFriendsHttpResult.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADDFRIEND && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> userids = data.getStringArrayListExtra("activity_result_extra_userdata");
            Logger.d(TAG + " onActivityResult " + userids);
            if (userids != null) {
                mOptFriendIds.addAll(userids);
            }
            mRecommendFriendAdapter.notifyDataSetChanged();
        }
    }

    public Set<String> getOptFriendIds() {
        return mOptFriendIds;
    }
}
