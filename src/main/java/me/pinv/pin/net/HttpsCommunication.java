package me.pinv.pin.net;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import me.pinv.pin.support.log.Logger;

/**
 * Blocking GET over http or https (HttpsURLConnection with the platform's trust store).
 */
public class HttpsCommunication {

    private static final int TIMEOUT_MILLIS = 15 * 1000;

    /**
     * GETs url, with params (when not null) appended as URL-encoded query parameters. Returns the
     * body decoded as UTF-8 for a 2xx answer, otherwise null (also on any I/O error). Must not
     * run on the main thread.
     */
    public static String doExecuteGet(String url, Map<String, String> params) {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            fullUrl = builder.build().toString();
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Logger.w("HttpsCommunication doExecuteGet " + code + " for " + url);
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Logger.w("HttpsCommunication doExecuteGet " + url, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
