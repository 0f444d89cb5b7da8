/*
 * Volley request that turns a response body into an object of a given class with Gson and hands it
 * to a listener. Volley first calls parseNetworkResponse, which decodes the body and builds the
 * object from the class stored at construction. It then calls deliverResponse with that object.
 */
package me.pinv.pin.network.base;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

import me.pinv.pin.app.base.VolleyRequestCancelable;

/**
 * 使用gson 对接口数据进行分析的请求
 */
public class GsonRequest<T> extends Request<T> implements VolleyRequestCancelable {

    private static final String TAG = "pin_network";
    Class<T> mClassName;
    Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> className) {
        super(method, url, errorListener);
        this.mClassName = className;
        this.mListener = listener;
        if (Log.isLoggable(TAG, Log.INFO)) {
            // Any method other than POST is labelled get, so PUT or DELETE also log as get; the
            // raw method code is printed right after the label.
            Log.i(TAG, "[request][" + ((method == Request.Method.POST) ? "post" : "get") + "]:" + method + url);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Decodes with the charset named in the response headers; if Java does not support
            // that charset, the catch below falls back to the platform default.
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "[response] hanlde className:" + mClassName);
                Log.i(TAG, "[response]:" + json);
            }
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        Gson gson = new GsonBuilder().create();
        T result = gson.fromJson(json, mClassName);
        // Cache headers are parsed from the same response so that Volley can store the entry.
        return Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T t) {
        // The listener may be null, in which case the parsed object is dropped.
        if (mListener != null) {
            mListener.onResponse(t);
        }
    }

    @Override
    public boolean canCancel() {
        return true;
    }
}
