/*
 * Makes synchronous Volley calls. Each method builds a POST GsonRequest whose form parameters come
 * from an anonymous getParams override, adds it to the shared queue, and blocks on a RequestFuture
 * for up to 30 seconds. A timeout, a Volley error or an interruption is logged and returned as
 * null. Because Volley delivers responses on the main thread by default, calling these methods
 * from the main thread would block that delivery until the wait times out, so they belong on a
 * background thread.
 */
package me.pinv.pin.netapi;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.C;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.AddWishHttpResult;
import me.pinv.pin.network.Urls;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class NetApi {
    private static final String TAG = NetApi.class.getSimpleName();

    private static RequestQueue sQueue;

    /**
     * The method is synchronized so that concurrent first calls create only one queue, built from
     * C.get(), and every later call reuses it.
     */
    private static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(C.get());
        }
        return sQueue;
    }

    public static LikeResult.LikeHttpResult doHttpLikeApi(Context context, final String pid, final String pin) {
        Logger.v(TAG + " doHttpLikeApi pid:" + pid + " pin:" + pin);
        RequestFuture<LikeResult.LikeHttpResult> requestFuture = RequestFuture.newFuture();
        // The future serves as both the success listener and the error listener, so either outcome
        // completes the get call below.
        GsonRequest<LikeResult.LikeHttpResult> myReq = new GsonRequest<LikeResult.LikeHttpResult>(
                Request.Method.POST,
                String.format(Urls.DO_UP, C.getPhone()),
                requestFuture,
                requestFuture, LikeResult.LikeHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> maps = Maps.newHashMap();
                maps.put("pid", pid);
                // The server receives the pin argument under the parameter name "prilatia".
                maps.put("prilatia", pin);
                return maps;
            }

        };
        RequestQueue mQueue = getQueue();
        mQueue.add(myReq);
        LikeResult.LikeHttpResult result = null;
        try {
            // ExecutionException, which wraps a VolleyError, TimeoutException and
            // InterruptedException all land in the catch block and leave result null.
            result = requestFuture.get(30, TimeUnit.SECONDS);

        } catch (Exception e) {
            Logger.w(TAG + " doHttpLoadProduct ", e);
        }
        return result;
    }

    public static AddWishHttpResult doHttpAddWishApi(Context context, final String pid, final String addWishList) {
        RequestFuture<AddWishHttpResult> requestFuture = RequestFuture.newFuture();
        GsonRequest<AddWishHttpResult> myReq = new GsonRequest<AddWishHttpResult>(
                Request.Method.POST,
                String.format(Urls.ADD_WISH_LIST, C.getPhone()),
                requestFuture,
                requestFuture, AddWishHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> maps = Maps.newHashMap();
                maps.put("pid", pid);
                maps.put("add", addWishList);
                // The user id is read from ConfigSet under the key "userid" when Volley asks for
                // the parameters, not when the method is called.
                maps.put("userId", ConfigSet.getString("userid"));
                return maps;
            }

        };
        RequestQueue mQueue = getQueue();
        mQueue.add(myReq);
        AddWishHttpResult result = null;
        try {
            result = requestFuture.get(30, TimeUnit.SECONDS);

        } catch (Exception e) {
            Logger.w(TAG + " doHttpAddWish ", e);
        }
        return result;
    }
}
