/*
 * Wraps HttpMediaCommunicator so that callers get Gson-parsed objects instead of raw strings, with
 * one overload for plain form posts and one for posts that carry a file part. A null or empty
 * response, which is how the communicator reports every failure, yields null without parsing.
 * Malformed JSON is not caught here, so Gson's exception reaches the caller.
 */
package me.pinv.pin.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * Posts form data and parses the JSON response.
 */
public class SbHttpClient {

    public static <T> T execute(String url, Map<String, String> params,
            Class<T> clazz) {
        String message = HttpMediaCommunicator.doHttpPostRequest(url, params);
        T result = null;
        if (!TextUtils.isEmpty(message)) {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(message, clazz);
        }
        return result;
    }

    public static <T> T execute(String url, Map<String, String> params,
            HttpMediaCommunicator.FileBody file, Class<T> clazz) {
        String message = HttpMediaCommunicator.doHttpMultityRequest(url,
                params, file);
        T result = null;
        if (!TextUtils.isEmpty(message)) {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(message, clazz);
        }
        return result;
    }

}
