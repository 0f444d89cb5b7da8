/*
 * Loads the friend list the server returns for the invite code in the fragment's arguments and
 * lets the user choose whom to send friend requests to. On activity creation it posts userId and
 * inviteCode. A non-empty list is shown under a summary header through a MergeAdapter with all
 * rows checked; otherwise a message fills the empty view. The auto-add button hands the checked
 * ids to SendFriendVerifyActivity and closes this screen. A successful load also clears the
 * clipboard, and back navigation reopens ShaibaActivity when it is not running.
 */
package me.pinv.pin.shaiba.modules.invitecode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.addfriend.SendFriendVerifyActivity;
import me.pinv.pin.shaiba.modules.invitecode.network.InviteCodeHttpResult;
import me.pinv.pin.shaiba.modules.invitecode.network.InviteCodeResult;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.support.log.Logger;

public class InviteCodeFragment extends BaseUIFragment implements View.OnClickListener {
    private TextView mEmptyTextView;
    private ListView mListView;
    private View mProgressView;
    private View mAutoAddFriendsView;

    private InviteCodeAdapter mInviteCodeAdapter;
    private MergeAdapter mMergeAdapter;

    /**
     * Invite code sent with the request. It is an empty string when there are no arguments, and
     * null if the arguments lack the key.
     */
    private String mArgsInviteCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mArgsInviteCode = args.getString(InviteCodeActivity.EXTRA_INVITE_CODE);
        } else {
            mArgsInviteCode = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_batch_addfriends, container, false);
        // Cancel closes the hosting activity without sending anything.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mEmptyTextView = (TextView) rootView.findViewById(R.id.text_emtpy);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        mProgressView = rootView.findViewById(R.id.view_progress);
        mAutoAddFriendsView = rootView.findViewById(R.id.layout_auto_addfriend);
        // The auto-add view is the only view that uses this fragment as its click listener, so
        // onClick below always means adding the checked friends.
        mAutoAddFriendsView.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the summary header view occupies position 0 of the merge adapter
                int adapterPosition = position - 1;
                if (adapterPosition >= 0) {
                    mInviteCodeAdapter.doItemClick(adapterPosition);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here rather than in onCreateView, so the views that the request callbacks touch
        // already exist.
        doLoadInviteCodeInfoTask();
    }

    @Override
    public boolean onBackPressed() {
        // When ShaibaActivity is not running, back opens it, finishes this screen and returns true
        // so the activity skips its default handling. Otherwise false lets the default back
        // behaviour run.
        if (!ShaibaActivity.isInstanceActive()) {
            startActivity(new Intent(mContext, ShaibaActivity.class));
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // mInviteCodeAdapter is created only for a non-empty list, and this view is made visible
        // only in that same branch.
        ArrayList<String> friendsIds = mInviteCodeAdapter.getCheckedFrindIds();
        // If every row has been unchecked, a toast asks the user to select friends and nothing is
        // sent.
        if (friendsIds == null || friendsIds.size() == 0) {
            Toast.makeText(mContext, "请勾选要添加的好友", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(mContext, SendFriendVerifyActivity.class);
        // The chosen ids travel under extra_userid. This screen finishes so back does not return
        // to it.
        intent.putStringArrayListExtra("extra_userid", friendsIds);
        startActivity(intent);
        getActivity().finish();
    }

    private void doLoadInviteCodeInfoTask() {
        Logger.d(TAG + " doLoadInviteCodeInfoTask mArgsInviteCode:" + mArgsInviteCode);
        // The current account goes in the query string as phone, while userId and inviteCode go as
        // request parameters.
        String url = String.format("https://service.example/ypw/friend/getFriendsByInviteCode.json?phone=%s", getCurrentOptAccount());
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", getUserId());
        params.put("inviteCode", mArgsInviteCode);
        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // Shows the spinner and hides the list while the request runs. The list becomes
                // visible again only when friends are returned.
                mProgressView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            @Override
            public void onHttpRequestSuccess(Object object) {
                mProgressView.setVisibility(View.GONE);
                // The cast relies on InviteCodeHttpResult, passed below, yielding an
                // InviteCodeResult payload.
                InviteCodeResult result = (InviteCodeResult) object;
                initUIDisplay(result);
                // 清空剪切板
                clearClipboard();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                mProgressView.setVisibility(View.GONE);
                // One specific server error code gets its own toast. Every other failure shows a
                // generic network error and leaves the list hidden.
                if ("4000007".equals(errorCode)) {
                    Toast.makeText(mContext, "不能添加自己为好友", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "网络请求异常", Toast.LENGTH_LONG).show();
                }
            }
        }, InviteCodeHttpResult.class);
    }

    private void clearClipboard() {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Writes an empty string only when the clipboard currently holds text.
        if (cmb != null && cmb.getText() != null) {
            cmb.setText("");
        }
    }

    private void initUIDisplay(InviteCodeResult result) {
        Logger.d(TAG + " initUIDisplay " + result);
        // friendList must not be null. Both branches fall back to a message built from
        // inviter.nick when tips is empty, so inviter must then be non-null.
        if (result.friendList.size() > 0) {
            mMergeAdapter = new MergeAdapter();
            View summaryView = LayoutInflater.from(mContext).inflate(R.layout.layout_invite_code_header, null);
            TextView summaryTextView = (TextView) summaryView.findViewById(R.id.text_invite_summary);
            String summaryText = "";
            if (TextUtils.isEmpty(result.tips)) {
                summaryText = "你和" + result.inviter.nick + "已经成为好友";
            } else {
                summaryText = result.tips;
            }
            summaryTextView.setText(summaryText);
            // The header is added before the friends adapter and takes list position 0, which is
            // why the item click handler subtracts one.
            mMergeAdapter.addView(summaryView);

            // The adapter starts with every friend checked.
            mInviteCodeAdapter = new InviteCodeAdapter(mContext, result.friendList);
            mMergeAdapter.addAdapter(mInviteCodeAdapter);

            mListView.setAdapter(mMergeAdapter);
            mListView.setVisibility(View.VISIBLE);
            // The auto-add button appears only when there are friends to add.
            mAutoAddFriendsView.setVisibility(View.VISIBLE);

        } else {
            String emptyText = "";
            if (TextUtils.isEmpty(result.tips)) {
                emptyText = "你和" + result.inviter.nick + "已经成为好友";
            } else {
                emptyText = result.tips;
            }
            mEmptyTextView.setText(emptyText);
            // The list and the auto-add view stay hidden here, so only the message shows.
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }
}
