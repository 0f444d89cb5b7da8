/*
 * Shows the tags one user is good at. onCreate reads the user id from the arguments, onCreateView
 * builds the list and a loading panel, and onActivityCreated sends a POST whose GoodAtTagResult
 * becomes a new BeGoodAtTagAdapter. The panel and the list swap visibility around the request. On
 * failure the panel is hidden and a toast is shown, while the list stays hidden. The cancel button
 * finishes the host activity.
 */
package me.pinv.pin.shaiba.modules.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.interest.InterestCell;
import me.pinv.pin.shaiba.modules.mine.network.GoodAtTagHttpResult;
import me.pinv.pin.shaiba.modules.mine.network.GoodAtTagResult;

public class BeGoodAtTagFragment extends BaseUIFragment {

    private ListView mListView;
    private View mProgressView;

    private BeGoodAtTagAdapter mBeGoodAtTagAdapter;
    private String mArgsUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, mArgsUserId stays null and goes into the request map as a null value.
        Bundle args = getArguments();
        if (args != null) {
            mArgsUserId = args.getString(BeGoodAtTagActivity.EXTRA_USER_ID);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goodat_tag, container, false);

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mListView = (ListView)rootView.findViewById(R.id.listview);
        mProgressView = rootView.findViewById(R.id.layout_loading);

        mListView.setOnItemClickListener(mOnItemClickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request starts only here, after onCreateView, because its callbacks touch
        // mProgressView and mListView.
        doFecthFriendListTask();
    }

    private void doFecthFriendListTask() {
        // The current account goes into the query string, while userId and endTimestamp go in the
        // POST body. endTimestamp is always "0".
        String url = String.format("http://api.example/ypw/product/getMoreGoodAtTags.json?phone=%s", getCurrentOptAccount());
        Map<String, String> map = new HashMap<>();
        map.put("userId", mArgsUserId);
        map.put("endTimestamp", "0");

        // GoodAtTagHttpResult.class is passed with the request, and the success callback casts its
        // object to GoodAtTagResult, so the two types must stay paired.
        uiAsyncHttpPostRequest(url, map, new HttpRequestListener() {

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                mProgressView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            @Override
            public void onHttpRequestSuccess(Object object) {
                mProgressView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                GoodAtTagResult goodAtTagResult = (GoodAtTagResult) object;
                initUIDisplay(goodAtTagResult);
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String msg, Object errorVO) {
                // The list was set to GONE in onPreHttpRequest and is not shown again here, so a
                // failure leaves only the toast.
                mProgressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "网络请求异常", Toast.LENGTH_LONG).show();
            }
        }, GoodAtTagHttpResult.class);
    }

    /**
     * A fresh adapter is built for each result. The adapter reads userTagsList directly in
     * getCount, so that list must not be null.
     */
    private void initUIDisplay(GoodAtTagResult goodAtTagResult) {

        List<InterestCell> interestEntitys = goodAtTagResult.userTagsList;
        mBeGoodAtTagAdapter = new BeGoodAtTagAdapter(mContext, interestEntitys);
        mListView.setAdapter(mBeGoodAtTagAdapter);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
            // Subtracting header views turns a list position into an adapter index; with no
            // headers, position 3 stays 3.
            int realIndex = position - mListView.getHeaderViewsCount();
        }
    };
}
