/*
 * Shows the contributor ranking for one tag. It reads the tag from its arguments, shows it as the
 * title and wires the cancel button to close the activity. Once the activity exists it posts a
 * ranking request. The listener shows the loading layout while the request runs. On success it
 * hides the loading layout, builds a TagMasterAdapter from the fixed and self lists in the
 * response and attaches it to the list. A retry event sends the same request again.
 */
package me.pinv.pin.shaiba.modules.tagmaster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;

import me.pinv.pin.app.base.BaseHttpRequestListener;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.TagMaster;
import me.pinv.pin.shaiba.modules.tagmaster.network.TagMasterHttpResult;
import me.pinv.pin.shaiba.modules.tagmaster.network.TagMasterResult;
import me.pinv.pin.support.log.Logger;

public class TagMasterFragment extends BaseUIFragment {

    private ListView mListView;
    private TextView mTitleTextView;
    private View mLoadingLayout;
    private TagMasterAdapter mTagMasterAdapter;

    protected String mArgsTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments that TagMasterActivity copies from its intent extras.
        mArgsTag = getArguments().getString(TagMasterActivity.EXTRA_TAG);
        Logger.d(TAG + " onCreate mArgsTag:" + mArgsTag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tag_master, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listview);
        mTitleTextView = (TextView) rootView.findViewById(R.id.btn_title);
        mLoadingLayout = rootView.findViewById(R.id.layout_loading);

        // Runs after onCreate, so the tag is already read when the title is set.
        mTitleTextView.setText(mArgsTag);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, after onCreateView, because the listener callbacks touch
        // mLoadingLayout and mListView.
        doLoadTagMasterInfo();
    }

    private void doLoadTagMasterInfo() {
        // The current account goes into the query string; the remaining fields are sent as POST
        // parameters.
        String url = String.format("http://api.example/ypw/product/getIdolListByTag.json?phone=%s", getCurrentOptAccount());
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", getUserId());
        params.put("size", "20");
        params.put("listType", "1");
        params.put("tag", mArgsTag);

        uiAsyncHttpPostRequest(url, params, new BaseHttpRequestListener(this) {
            @Override
            public void onRetryEventListener() {
                // Issues a fresh request with the same tag and parameters.
                doLoadTagMasterInfo();
            }

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // The list stays hidden until a result arrives, so the user sees only the loading
                // layout.
                mLoadingLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            @Override
            public void onHttpRequestSuccess(Object response) {
                mLoadingLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                // The cast relies on TagMasterHttpResult, passed below, to deliver a
                // TagMasterResult as the response.
                TagMasterResult tagMasterResult = (TagMasterResult) response;
                List<TagMaster> fixedTagMasters = tagMasterResult.fixedIdols;
                Logger.d(TagMasterFragment.this.TAG + " onHttpRequestSuccess " + fixedTagMasters.size() + "  " + tagMasterResult.selfIdols);

                // Each success builds a new adapter, so a retried load replaces the previous rows
                // rather than appending to them.
                mTagMasterAdapter = new TagMasterAdapter(TagMasterFragment.this.mContext, fixedTagMasters, tagMasterResult.selfIdols);
                mListView.setAdapter(mTagMasterAdapter);
            }
        }, TagMasterHttpResult.class);
    }
}
