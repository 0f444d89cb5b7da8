/*
 * Base fragment offering the same login lookups and Volley POST helper as BaseActivity, with its
 * own lazily created RequestQueue. mContext holds the host activity between onAttach and onDetach.
 * Response callbacks check it, along with isDetached and isRemoving, and drop replies that arrive
 * after the fragment has left. Each request gets a 30 second timeout with one retry and optional
 * caching. onDestroy cancels cancelable requests and stops the queue.
 */
package me.pinv.pin.app.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.app.PinApp;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class BaseFragment extends Fragment {
    /**
     * Static, so the flag is shared by all fragments; while false, debugLifeCycle logs nothing.
     */
    private static boolean mDebugLifeCycle = false;
    protected String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; the response listeners treat null as "not
     * attached".
     */
    protected Context mContext;
    protected RequestQueue mRequestQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;

        debugLifeCycle("onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;

        debugLifeCycle("onDetach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        debugLifeCycle("onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        debugLifeCycle("onCreateView");
        // The default Fragment implementation returns null, so subclasses must override this to
        // show a view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        debugLifeCycle("onDestroyView");
        super.onDestroyView();
    }

    /**
     * default return false
     *
     * @return false do nothing and onActivityBackPressed
     * true backpress event has been consumed
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        debugLifeCycle("onDestroy");

        // Runs after super.onDestroy; only requests whose canCancel returns true are dropped.
        clearRequestQueue();
    }

    /**
     * Uses the host BaseActivity's lookup when there is one. Otherwise, including when detached
     * (mContext is null), it reads ConfigSet directly.
     */
    public String getCurrentOptAccount() {
        if (mContext != null && mContext instanceof BaseActivity) {
            return ((BaseActivity) mContext).getCurrentOptAccount();
        } else {
            return ConfigSet.getString("phone", "");
        }
    }

    /**
     * getActivity() is null after detach, so calling this then throws NullPointerException.
     */
    public PinApp getApp() {
        return (PinApp) getActivity().getApplicationContext();
    }

    public String getUserId() {
        return ConfigSet.getString("userid", "");
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getCurrentOptAccount());
    }

    public <T extends BaseHttpResult> void uiAsyncHttpPostRequest(String url,
                                                                  Map<String, String> params,
                                                                  final HttpRequestListener listener,
                                                                  Class<T> clazz) {
        // Responses are not cached by default.
        uiAsyncHttpPostRequest(url, params, false, listener, clazz);

    }

    public <T extends BaseHttpResult> void uiAsyncHttpPostRequest(String url,
                                                                  final Map<String, String> params, boolean shouldCache,
                                                                  final HttpRequestListener listener,
                                                                  Class<T> clazz) {

        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // Late replies are dropped once the fragment is detached or being removed, so
                // listeners do not touch dead views. The error listener applies the same check.
                if (mContext == null || isDetached() || isRemoving()) {
                    return;
                }

                if (response == null || response.isFailed()) {
                    listener.onHttpRequestFailed(response != null ? response.resultCode : HttpRequestListener.ERROR_INNER,
                            response != null ? response.errorMsg : null, null);
                } else {
                    listener.onHttpRequestSuccess(response.data);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mContext == null || isDetached() || isRemoving()) {
                    return;
                }
                listener.onHttpRequestFailed(HttpRequestListener.ERROR_INNER, error.getMessage(), error);
            }
        }, clazz) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        // A 30000 ms timeout, 1 retry and backoff multiplier 1.0 give a first attempt of 30 s. The
        // retry timeout is 30 + 30 × 1.0 = 60 s, so a request can take about 90 s before failing.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        request.setShouldCache(shouldCache);
        // The retry policy and cache flag are already set when the listener sees the request.
        listener.onPreHttpRequest(request);
        exeRequest(request);
    }

    public void exeRequest(Request<?> request) {
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * The queue is built on the application context C.get() on the first request.
     */
    protected RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(C.get());
        }

        return mRequestQueue;
    }

    private void clearRequestQueue() {
        if (mRequestQueue != null) {
            // only requests that declare themselves cancelable are dropped
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return request instanceof VolleyRequestCancelable
                            && ((VolleyRequestCancelable) request).canCancel();
                }
            });
            mRequestQueue.stop();
        }
    }

    private void debugLifeCycle(String event) {
        if (mDebugLifeCycle) {
            Logger.d(TAG + " " + event + " ----------");
        }
    }
}
