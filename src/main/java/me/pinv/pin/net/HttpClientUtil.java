/*
 * Posts a prebuilt MultipartEntity with Apache HttpClient and maps a 200 response body, decoded as
 * UTF-8, onto the given class with Gson. Each call creates its own DefaultHttpClient and shuts its
 * connection manager down in the finally block, so nothing is shared between calls. The caller
 * gets null for a non-200 status, a missing or empty body, or any exception, including a JSON
 * parse failure, because the catch block returns nothing.
 */
package me.pinv.pin.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
    public static <T> T httpRequest(String url, MultipartEntity entity,
            Class<T> className) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            httppost.setEntity(entity);

            HttpResponse response = httpclient.execute(httppost);

            // post表单正常返回
            if (response != null
                    && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    String respString = EntityUtils
                            .toString(httpEntity, "utf-8");

                    // An empty body is treated like a failure and returns null rather than being
                    // handed to Gson.
                    if (!TextUtils.isEmpty(respString)) {
                        Gson gson = new GsonBuilder().create();
                        return gson.fromJson(respString, className);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

}
