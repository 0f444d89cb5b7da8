/*
 * Loads the product images for one purchase and lets the user pick some of them to return to the
 * calling activity. onActivityCreated starts a background task that sends a POST request and
 * blocks until it answers. The outcome switches the screen between a loading view, the list, and
 * an error view with a retry button. The next button is enabled only after a successful load.
 * Pressing it with at least one image checked sets RESULT_OK with the selected paths and finishes
 * the activity.
 */
package me.pinv.pin.modules.taobao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.network.take.ImageList;
import me.pinv.pin.network.take.ImagesHttpResult;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class PickImagesFragment extends BaseUIFragment {

    private ListView mListView;
    private View mErrorView;
    private View mLoadingView;
    private PickImagesAdapter mPickImagesAdapter;
    private Purchase mArgsPurchase;

    private View mNextStepView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the Purchase passed on by PickImagesActivity; its itemId is sent as the request
        // parameter.
        mArgsPurchase = (Purchase) getArguments().getSerializable(PickImagesActivity.EXTRA_GOOD);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_pickimages, container, false);

        root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mNextStepView = root.findViewById(R.id.btn_next);
        mListView = (ListView) root.findViewById(R.id.list);
        mLoadingView = root.findViewById(R.id.layout_loading);
        mErrorView = root.findViewById(R.id.layout_error);

        mNextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNextStep();
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, after onCreateView has found the views that the task
        // touches.
        doLoadProductImagesTask();
    }

    /**
     * The next button is enabled only in notifyListDataSuccess, where mPickImagesAdapter is
     * created.
     */
    private void doNextStep() {
        ArrayList<String> images = mPickImagesAdapter.getSelectedImagePaths();
        if (images.size() == 0) {
            Toast.makeText(mContext, "至少选一张淘宝图片", Toast.LENGTH_LONG).show();
            return;
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(PickImagesActivity.ACTIVITY_RESULT_EXTRA_IMAGES, images);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private void doLoadProductImagesTask() {
        new PoolAsyncTask<Void, Integer, ImagesHttpResult>() {

            @Override
            protected void onPreExecute() {
                // Reset on each run, retries included, so the list stays hidden and the next
                // button disabled until this load succeeds.
                mLoadingView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mNextStepView.setEnabled(false);
            }

            @Override
            protected ImagesHttpResult doInBackground(Void... params) {
                return doHttpFetchTaobaoImages();
            }

            @Override
            protected void onPostExecute(ImagesHttpResult result) {
                Logger.v(TAG + " doFetchPersonalInfoTask " + result);
                // The screen was left while loading; its view is gone.
                if (getActivity() == null) {
                    return;
                }

                mLoadingView.setVisibility(View.GONE);
                // A null result means the request threw or timed out in doHttpFetchTaobaoImages; a
                // result whose isFailed is true also leads to the error view.
                if (result != null && !result.isFailed()) {
                    // data is cast to ImageList, so a successful result is expected to carry that
                    // type.
                    notifyListDataSuccess(((ImageList) result.data).itemImgList);
                } else {
                    notifyListDataError();
                }

            }
        }.execute();
    }

    private void notifyListDataSuccess(List<String> imageList) {
        // A new adapter starts with an empty selection.
        mPickImagesAdapter = new PickImagesAdapter(this, imageList);
        mListView.setEmptyView(getView().findViewById(R.id.list_emptyview));
        mListView.addHeaderView(createHeaderView());
        mListView.setAdapter(mPickImagesAdapter);
        mListView.setVisibility(View.VISIBLE);
        mNextStepView.setEnabled(true);
    }

    private void notifyListDataError() {
        mErrorView.setVisibility(View.VISIBLE);
        // The listener is set each time an error shows; retry hides the error view and reruns the
        // whole load, which shows the loading view again.
        mErrorView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorView.setVisibility(View.GONE);
                doLoadProductImagesTask();
            }
        });
    }

    private TextView createHeaderView(){
        TextView headerView = new TextView(mContext);
        headerView.setText("以下照片来自淘宝");
        headerView.setTextColor(0xFF7b7b7b);
        headerView.setTextSize(14);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are in dp converted to pixels: a 45 dp minimum height and 15 dp of left padding.
        headerView.setMinHeight(AppUtil.dp2px(mContext,45));
        headerView.setPadding(AppUtil.dp2px(mContext,15),0,0,0);
        return headerView;
    }

    /**
     * Runs on the background thread and blocks it. The RequestFuture is both the success and the
     * error listener of the request, and get waits for whichever fires first.
     */
    private ImagesHttpResult doHttpFetchTaobaoImages() {
        Logger.d(TAG + " doHttpFetchPersonalInfo ");
        RequestFuture<ImagesHttpResult> future = RequestFuture.newFuture();
        // The phone value goes in the query string, while itemId is sent as a POST form field
        // through getParams.
        String url = String.format("https://api.example/ypw/product/getImagesByItemId.json?phone=%s", getCurrentOptAccount());
        GsonRequest<ImagesHttpResult> request = new GsonRequest<ImagesHttpResult>(Request.Method.POST, url, future, future, ImagesHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = Maps.newHashMap();
                map.put("itemId", mArgsPurchase.itemId);
                return map;
            }
        };
        exeRequest(request);

        try {
            // Waits at most 30 seconds. A timeout, an interruption or a request error is logged
            // and becomes a null result, which the UI shows as an error.
            return future.get(30L, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG + " doHttpFetchPersonalInfo ", e);
        }

        return null;
    }
}
