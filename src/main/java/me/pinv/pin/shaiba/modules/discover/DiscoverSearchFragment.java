/*
 * A search screen for the discover tab. Each text change in the search bar sends a fuzzy tag
 * query, and the matching tags fill the suggestion list. Tapping a suggestion opens
 * TagTimelineActivity for that tag. Confirming the search runs a product query on an AsyncTask and
 * writes the products into TimelineDao under the search MIME type. Only after that write does it
 * open DiscoverSearchResultActivity with the search text, so that screen starts with the stored
 * rows. The cancel button finishes the host activity.
 */
package me.pinv.pin.shaiba.modules.discover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.discover.network.TagSearchHttpResult;
import me.pinv.pin.shaiba.modules.discover.network.TagSearchResult;
import me.pinv.pin.shaiba.modules.discover.widget.DiscoverSearchBar;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.shaiba.modules.tagtimeline.network.TagTimelineHttpResult;
import me.pinv.pin.shaiba.modules.tagtimeline.network.TagTimelineResult;
import me.pinv.pin.support.log.Logger;

public class DiscoverSearchFragment extends BaseUIFragment {

    private DiscoverSearchAdapter mDiscoverSearchAdapter;
    private ListView mListView;
    private DiscoverSearchBar mSearchBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover_search, container, false);
        mSearchBar = (DiscoverSearchBar)rootView.findViewById(R.id.searchbar);
        mListView = (ListView)rootView.findViewById(R.id.listview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mDiscoverSearchAdapter = new DiscoverSearchAdapter(mContext);
        // The empty view shows while the adapter has no suggestions, including before the first
        // query returns.
        mListView.setEmptyView(getView().findViewById(R.id.text_emtpy));
        mListView.setAdapter(mDiscoverSearchAdapter);

        // Live typing and confirming share one listener type but lead to different tasks: tag
        // suggestions versus a full product search.
        mSearchBar.setOnSearchBarTextChangeListener(new DiscoverSearchBar.OnSearchBarClickListener() {
            @Override
            public void onTextChangedListener(View view, String text) {
                doSearchTagDataTask(view, text);
            }
        });

        mSearchBar.setOnSearchBarOkListener(new DiscoverSearchBar.OnSearchBarClickListener() {
            @Override
            public void onTextChangedListener(View view, String text) {
                doSearchDataTask(view, text);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are plain tag strings, hence the cast.
                String tagText = (String) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, TagTimelineActivity.class);
                intent.putExtra("extra_tag", tagText);
                startActivity(intent);
            }
        });

        getView().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Sends one request per text change, with nothing cancelled, so replies can arrive out of
     * order.
     */
    private void doSearchTagDataTask(final View view, final String text) {
        Logger.d(TAG + " doSearchTagDataTask text:" + text);

        String url = String.format("http://api.example/ypw/product/queryFuzzyTag.json?phone=%s", getCurrentOptAccount());
        Map<String, String> param = Maps.newHashMap();
        param.put("userId", getUserId());
        param.put("tag", text);

        HttpRequestListener listener = new HttpRequestListener() {

            @Override
            public void onPreHttpRequest(GsonRequest request) {

            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                // ignore answers for text the user has already changed
                if(text.equals(mSearchBar.getText())) {
                    TagSearchResult tagSearchResult = (TagSearchResult)obj;
                    List<String> tags = tagSearchResult.tags;
                    notifySearchDone(tags);
                }
            }

            // On failure nothing changes, and the previous suggestions stay on screen.
            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {

            }
        };

        uiAsyncHttpPostRequest(url, param, listener, TagSearchHttpResult.class);
    }

    private void notifySearchDone(List<String> tags){
        mDiscoverSearchAdapter.updateSearch(tags);
    }

    private void doSearchDataTask(final View view, final String text) {
        Logger.d(TAG + " doSearchDataTask text:" + text);

        // Runs on an AsyncTask because fetchTimelineFeedFromNetwork returns its result directly
        // rather than through a callback.
        new AsyncTask<Object, Integer, Boolean>(){

            SbProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                // Disabling the triggering view while the dialog is up blocks a second search from
                // the same control until onPostExecute.
                view.setEnabled(false);
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                TagTimelineHttpResult result = fetchTimelineFeedFromNetwork(text);
                // A null result and a failed result both lead to false, and so to the failure
                // toast.
                if(result!=null && !result.isFailed()) {
                    ArrayList<Product> productList = ((TagTimelineResult)result.data).products;
                    Logger.d(TAG + " doSearchDataTask doInBackground size: " + productList.size());
                    // The rows are written here, in the background, so they are stored before the
                    // result activity is started.
                    TimelineDao.batchInsertDataAfterDeleteEarlierData(productList, TimelineTable.MIME_TYPE_SEARCH, "");
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {

                // UI work is skipped when the fragment no longer has a context.
                if(mContext!=null) {
                    view.setEnabled(true);
                    dialog.dismiss();
                    if(result) {
                        Intent intent = new Intent(mContext, DiscoverSearchResultActivity.class);
                        intent.putExtra(DiscoverSearchResultActivity.EXTRA_SEARCH_NAME, text);
                        startActivity(intent);
                    }else{
                        Toast.makeText(mContext, "搜索失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Requests the first page ("start" 0) of products matching the tag; the caller treats a null
     * return as failure.
     */
    protected TagTimelineHttpResult fetchTimelineFeedFromNetwork(String tag) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", getUserId());
        params.put("tag", tag);
        params.put("start", "0");

        String url = String.format("http://api.example/ypw/product/queryFuzzyProductTag.json?phone=%s", getCurrentOptAccount());

        return SbHttpClient.execute(url, params, TagTimelineHttpResult.class);
    }
}
