/*
 * Shows the user's interest tags in a list and opens a tag's timeline when a row is tapped. Once
 * the activity exists, it posts a request for the tags. The request callbacks switch between the
 * loading view and the list, and on success build a TagSubscribe2Adapter over the returned cells.
 * The cancel button finishes the hosting activity.
 */
package me.pinv.pin.shaiba.modules.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.interest.InterestCell;
import me.pinv.pin.shaiba.modules.interest.network.InterestHttpResult;
import me.pinv.pin.shaiba.modules.interest.network.InterestResult;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.support.log.Logger;

public class TagSubscribeFragment extends BaseUIFragment {

  private ListView mListView;

  private List<InterestCell> mInterestCells;

  private TagSubscribe2Adapter mTagSubscribeAdapter;

  private View mListContentView;

  private View mProgressView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tag_subscribe, container, false);
    mListContentView = view.findViewById(R.id.layout_list);
    mListView = (ListView) view.findViewById(R.id.listview);
    mProgressView = view.findViewById(R.id.layout_loading);
    // The empty view appears whenever the adapter holds no rows, including a successful load that
    // returns no tags.
    mListView.setEmptyView(view.findViewById(R.id.empty_view));
    // Rows exist only after a successful load has set mTagSubscribeAdapter. The adapter has one
    // row per cell, so position indexes the cell directly.
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InterestCell interestCell = mTagSubscribeAdapter.getItem(position);
        Intent intent = new Intent(mContext, TagTimelineActivity.class);
        // The tapped tag's name goes to TagTimelineActivity under the key extra_tag.
        intent.putExtra("extra_tag", interestCell.name);
        startActivity(intent);
      }
    });
    view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The load starts here, after onCreateView, so the views used by the callbacks are already
    // found.
    doLoadInterestTask();
  }

  private void doLoadInterestTask() {
    // The current account's phone value is formatted into the query string. The other fields go in
    // the POST body.
    String interestUrl = String.format("http://api.example/ypw/product/getIntersetTags.json?phone=%s", getCurrentOptAccount());

    Map<String, String> params = Maps.newHashMap();
    // The body asks for 30 tags and sends both timestamps as the literal "0".
    params.put("size", "30");
    params.put("userId", getUserId());
    params.put("startTimestamp", "0");
    params.put("endTimestamp", "0");

    uiAsyncHttpPostRequest(interestUrl, params, new HttpRequestListener() {
      @Override
      public void onPreHttpRequest(GsonRequest request) {
        // The list container is hidden while the spinner shows.
        mListContentView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onHttpRequestSuccess(Object data) {
        mListContentView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);

        // The response is parsed with InterestHttpResult, and the callback's data is cast to
        // InterestResult. A new adapter is built over the returned tags on each success.
        InterestResult interestResult = (InterestResult) data;
        mInterestCells = interestResult.tags;
        Logger.d(TAG + " onHttpRequestSuccess size:" + mInterestCells.size());
        mTagSubscribeAdapter = new TagSubscribe2Adapter(TagSubscribeFragment.this, mInterestCells);
        mListView.setAdapter(mTagSubscribeAdapter);
      }

      @Override
      public void onHttpRequestFailed(String errorCode, String errorMessage, Object tag) {
        // Only the spinner is hidden here. The list container stays GONE from onPreHttpRequest, so
        // neither the list nor its empty view shows.
        mProgressView.setVisibility(View.GONE);
      }
    }, InterestHttpResult.class);
  }
}
