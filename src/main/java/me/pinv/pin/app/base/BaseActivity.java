/*
 * Base activity for screens that keeps login state in ConfigSet, registers itself with the PinApp
 * task stack for its lifetime, and reports lifecycle events to the MobclickAgent analytics SDK.
 * Network calls take one of two paths. One is a Volley GsonRequest on a per-activity RequestQueue
 * that is created lazily. The other is a PoolAsyncTask that runs SbHttpClient and an HttpProcessor
 * off the UI thread. Both paths call the HttpRequestListener in the same order: onPreHttpRequest,
 * then either onHttpRequestSuccess with the result's data or onHttpRequestFailed with its code and
 * message. On destroy the queue drops cancelable requests and is stopped.
 */
package me.pinv.pin.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.app.PinApp;
import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.storage.ConfigSet;

public abstract class BaseActivity extends Activity {
    /**
     * Uses the runtime class name, so each subclass gets its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Null until the first request; created in getRequestQueue and stopped in onDestroy.
     */
    protected RequestQueue mRequestQueue;

    /**
     * Returns the stored "phone" value, or an empty string when none is stored.
     */
    public String getCurrentOptAccount() {
        return ConfigSet.getString("phone", "");
    }

    public String getLoginUserId() {
        return ConfigSet.getString("userid", "");
    }

    /**
     * Logged in means only that the stored phone is non-empty; the user id is not checked.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getCurrentOptAccount());
    }

    /**
     * The negative button's handler does nothing. The positive button opens LandingActivity and
     * finishes this activity.
     */
    public void showRegisterGuideDialog() {
        SbDialog.Builder customBuilder = new SbDialog.Builder(this);


        customBuilder.setTitle("登录五月")
                .setMessage("继续操作之前先登录一下吧~~ ")
                .setNegativeButton("看看再说", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("立即注册", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(BaseActivity.this, LandingActivity.class));
                        finish();
                    }
                });

        Dialog dialog = customBuilder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeTaskStack in onDestroy, so the app's stack holds each live activity
        // once.
        getMyApplication().addTaskStack(this);

        // Hands this activity to the analytics SDK's error reporting.
        MobclickAgent.onError(this);
        printDebug("onCreate");
    }

    @Override
    protected void onResume() {
        // Paired with MobclickAgent.onPause below, so each resume is matched by a pause for the
        // analytics session.
        MobclickAgent.onResume(this);

        printDebug("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);

        printDebug("onPause");
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        printDebug("onDestroy");
        getMyApplication().removeTaskStack(this);

        // The queue exists only if a request was sent. Requests that do not implement
        // VolleyRequestCancelable are not cancelled, and one already in flight can still fire
        // its listeners after destroy. The queue is then stopped so its threads end.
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

    /**
     * The cast throws ClassCastException unless the application class is PinApp.
     */
    public PinApp getMyApplication() {
        return (PinApp) getApplication();
    }

    /**
     * Volley path. A null or isFailed() result is reported with its resultCode and errorMsg, or
     * with ERROR_INNER and a null message when the result is null. A transport error is reported
     * as ERROR_INNER with the VolleyError as extra.
     */
    public <T extends BaseHttpResult> void uiAsyncHttpPostRequest(String url,
                                                                  final Map<String, String> params,
                                                                  final HttpRequestListener listener,
                                                                  Class<T> clazz) {
        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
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
                listener.onHttpRequestFailed(HttpRequestListener.ERROR_INNER, error.getMessage(), error);
            }
        }, clazz) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley encodes this map as the POST form body; a null map sends no body.
                return params;
            }

        };

        // The listener receives the request before it is queued.
        listener.onPreHttpRequest(request);
        exeRequest(request);
    }

    /**
     * AsyncTask path. onPreHttpRequest gets null because there is no GsonRequest. The raw result
     * passes through httpProcessor on the worker thread, and onPostExecute delivers the outcome on
     * the UI thread.
     */
    public <T extends BaseHttpResult> void uiAsyncHttpPostRequest(final String url,
                                                                  final Map<String, String> param,
                                                                  final HttpProcessor httpProcessor,
                                                                  final HttpRequestListener listener,
                                                                  final Class<T> clazz) {

        new PoolAsyncTask<Object, Integer, BaseHttpResult<T>>() {
            @Override
            protected void onPreExecute() {
                listener.onPreHttpRequest(null);
            }

            @Override
            protected BaseHttpResult<T> doInBackground(Object... params) {

                BaseHttpResult httpResult = SbHttpClient.execute(url, param, clazz);

                // If process returns null, onPostExecute reports a failure with ERROR_INNER and a
                // null message.
                return httpProcessor.process(httpResult);

            }

            @Override
            protected void onPostExecute(BaseHttpResult<T> result) {
                if (result == null || result.isFailed()) {
                    listener.onHttpRequestFailed(result != null ? result.resultCode : HttpRequestListener.ERROR_INNER,
                            result != null ? result.errorMsg : null, null);
                } else {
                    listener.onHttpRequestSuccess(result.data);
                }
            }
        }.execute();
    }

    public void exeRequest(Request<?> request) {
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * The queue is built on C.get() rather than this activity, and at most one is created per
     * activity.
     */
    protected RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(C.get());
        }

        return mRequestQueue;
    }

    /**
     * The body is empty, so lifecycle debug messages are discarded.
     */
    private void printDebug(String text) {
    }
}
