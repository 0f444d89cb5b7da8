/*
 * Shows the users who liked one product, which arrives in the fragment arguments. Once the
 * activity exists, an empty list is attached to the adapter and a POST request starts. The request
 * callbacks switch between the loading view and the list. On success they append the returned
 * users to the shared list and notify the adapter, and on failure they show a toast.
 * doHttpFetchLikeUsers sends the same request as a blocking call on a Volley RequestFuture.
 */
package me.pinv.pin.shaiba.modules.likeuser;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.likeuser.network.LikeUsersHttpResult;
import me.pinv.pin.shaiba.modules.likeuser.network.LikeUsersResult;
import me.pinv.pin.shaiba.modules.likeuser.network.LikeUsersResults;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class LikeUsersFragment extends BaseUIFragment {
   private Product mArgumentProduct;
   private List<LikeUsersResult> mLikeUsers;
   private LikeUsersAdapter mLikeUsersAdapter;

   // UI
   private View mLoadingView;
   private ListView mListView;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // LikeUsersActivity passes its intent extras as the arguments, so the Product must be stored
      // under EXTRA_PRODUCT; its productId becomes the pid parameter.
      mArgumentProduct = (Product) getArguments().getSerializable(LikeUsersActivity.EXTRA_PRODUCT);

      // Created once and shared by reference with the adapter. Later code appends to it, so
      // replacing this instance would leave the adapter showing the old list.
      mLikeUsers = Lists.newArrayList();
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_likeusers, container, false);

      mLoadingView = view.findViewById(R.id.layout_loading);
      mListView = (ListView) view.findViewById(R.id.list);

      // Cancel finishes the host activity instead of popping the fragment.
      view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            getActivity().finish();
         }
      });

      return view;
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // The adapter is attached before the load starts, so the success callback always has an
      // adapter to notify.
      mLikeUsersAdapter = new LikeUsersAdapter(mContext, mLikeUsers);
      mListView.setAdapter(mLikeUsersAdapter);

      doLoadLikeUsersTask();
   }

   private void setupListener() {

   }

   //=============================================================================================
   // Load Task
   //=============================================================================================

   private void doLoadLikeUsersTask() {
      // The account goes in the query string, while pid and the stored userid are sent as POST
      // form parameters.
      final String url = String.format("http://api.service.example/ypw/product/getPinUserListByPid.json?phone=%s",
            getCurrentOptAccount());
      final HashMap<String, String> params = Maps.newHashMap();
      params.put("pid", mArgumentProduct.productId);
      params.put("userId", ConfigSet.getString("userid"));
      uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
         @Override
         public void onPreHttpRequest(GsonRequest request) {
            mLoadingView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
         }

         @Override
         public void onHttpRequestSuccess(Object result) {
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // Users are appended after any rows already in the list; nothing here clears the list
            // first.
            mLikeUsers.addAll(((LikeUsersResults) result).userList);
            mLikeUsersAdapter.notifyDataSetChanged();
         }

         @Override
         public void onHttpRequestFailed(String errorCode, String errorMsg, Object result) {
            // Only the loading view is hidden here; the list stays GONE from onPreHttpRequest, so
            // the screen shows just the toast.
            mLoadingView.setVisibility(View.GONE);
            Toast.makeText(mContext, "网络请求异常", Toast.LENGTH_LONG).show();
         }
      }, LikeUsersHttpResult.class);
   }

   /**
    * Blocks the calling thread for up to 30 seconds. Volley delivers responses on the main thread,
    * so calling this on the main thread would wait out the full timeout.
    */
   private LikeUsersHttpResult doHttpFetchLikeUsers(long page) {
      Logger.d(TAG + " doHttpFetchLikeUsers ");
      // Blocking Request
      RequestFuture<LikeUsersHttpResult> futureListener = RequestFuture.newFuture();
      // The future serves as both the success listener and the error listener, so either outcome
      // completes it.
      GsonRequest<LikeUsersHttpResult> request = new GsonRequest<LikeUsersHttpResult>(Request.Method.POST,
            String.format("http://api.service.example/ypw/product/getPinUserListByPid.json?phone=%s",
                  getCurrentOptAccount()), futureListener, futureListener, LikeUsersHttpResult.class) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            HashMap<String, String> params = Maps.newHashMap();
            params.put("pid", mArgumentProduct.productId);
            params.put("userId", ConfigSet.getString("userid"));
            return params;
         }
      };
      exeRequest(request);

      LikeUsersHttpResult result;
      try {
         result = futureListener.get(30, TimeUnit.SECONDS);
      } catch (Exception e) { // InterruptedException, ExecutionException, TimeoutException
         Logger.w(TAG + " doHttpFetchLikeUsers ", e);
         result = null;
      }
      return result;
   }

}
