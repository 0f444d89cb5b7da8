/*
 * Loads the current user's products from the server and shows them two per row. onCreate creates
 * the product list once, and onActivityCreated wraps it in MyProductAdapter before starting the
 * fetch. The fetch runs a blocking Volley request on a PoolAsyncTask background thread. Its result
 * refills the same list in place and notifies the adapter, or shows a failure toast. The cancel
 * button simply finishes the hosting activity.
 */
package me.pinv.pin.modules.mime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfo;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfoHttpResult;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class MyProductFragment extends BaseUIFragment {
    /**
     * Sent to the server as the "size" form field.
     */
    private static final int MAX_PAGE_SIZE = 8;

    private List<Product> mProducts;
    private ListView mListView;
    private View mLoadingView;
    private MyProductAdapter mMyProductAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onActivityCreated hands it to the adapter, and
        // the same instance outlives view recreation.
        mProducts = Lists.newArrayList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_products, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mListView = (ListView) view.findViewById(R.id.list);
        mLoadingView = view.findViewById(R.id.layout_loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter receives mProducts itself, so later changes to that list appear after
        // notifyDataSetChanged.
        mMyProductAdapter = new MyProductAdapter(this, mProducts);
        mListView.setAdapter(mMyProductAdapter);

        doFetchPersonalInfoTask();
    }

    // 获取我的凭爱物
    private void doFetchPersonalInfoTask() {
        new PoolAsyncTask<Void, Integer, PersonalInfoHttpResult>() {

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected PersonalInfoHttpResult doInBackground(Void... params) {
                // An endtime of 0 requests the first page: getParams then sends an empty
                // endTimestamp.
                return doHttpFetchPersonalInfo(0);
            }

            @Override
            protected void onPostExecute(PersonalInfoHttpResult result) {
                Logger.v(TAG + " doFetchPersonalInfoTask " + result);
                mLoadingView.setVisibility(View.GONE);

                // A null result comes from a timeout or any other exception in
                // doHttpFetchPersonalInfo. The list is cleared and refilled rather than replaced,
                // because the adapter holds this same list object.
                if (result != null && !result.isFailed()) {
                    List<Product> products = ((PersonalInfo) result.data).products;
                    mProducts.clear();
                    mProducts.addAll(products);
                    mMyProductAdapter.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Blocks its caller for up to 30 seconds waiting for the response, which is why it is called
     * only from doInBackground and not from the main thread.
     */
    private PersonalInfoHttpResult doHttpFetchPersonalInfo(final long endtime) {
        Logger.d(TAG + " doHttpFetchPersonalInfo userid:" + ConfigSet.getString("userid"));
        RequestFuture<PersonalInfoHttpResult> future = RequestFuture.newFuture();
        // The account goes in the URL query, while the remaining fields travel as POST form
        // parameters from getParams. The future acts as both the success and the error listener.
        GsonRequest<PersonalInfoHttpResult> request = new GsonRequest<PersonalInfoHttpResult>(Request.Method.POST, String.format(
                "http://api.example/ypw/product/list.json?phone=%s", getCurrentOptAccount()), future, future, PersonalInfoHttpResult.class) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = Maps.newHashMap();
                map.put("size", String.valueOf(MAX_PAGE_SIZE)); // 每页8个
                map.put("startTimestamp", "");
                // Only a positive endtime is sent as a number, so 0 becomes an empty value.
                map.put("endTimestamp", (endtime > 0) ? String.valueOf(endtime) : "");
                map.put("tag", "");
                map.put("tagType", "1");
                map.put("friendId", ConfigSet.getString("userid"));

                return map;
            }
        };
        exeRequest(request);

        PersonalInfoHttpResult result = null;
        try {
            // Any exception, whether timeout, interruption or a wrapped Volley error, is logged
            // and leaves result null, which onPostExecute reports as a load failure.
            result = future.get(30L, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG + " doHttpFetchPersonalInfo ", e);
        }
        return result;
    }

}
