/*
 * Classifies WebView URLs from a mobile shopping site by substring checks against fixed login and
 * order-list addresses, and handles that site's order API. fetchTaobaoProductDataString sends a
 * GET carrying the WebView's cookies and returns the body with its JSONP wrapper removed by
 * filterTaobaoResponse. isTaobaoApiRequestSuccess reads the status from that JSON, and
 * getPageSizeFromUrl pulls the "page" number out of a request URL's data parameter.
 */
package me.pinv.pin.modules.products.taobao;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pinv.pin.support.log.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String LOGIN_REQUEST_URL = "https://login.m.taobao.com/login.htm";

    public static final String LOGIN_URL = "http://login.m.taobao.com";
    public static final String WELCOME_URL = "http://login.m.taobao.com/welcome.htm";
    public static final String RECENT_THREE_MONTH_URL = "http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=4";
    public static final String OUTOF_THREE_MONTH_URL = "http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=8";
    public static final String TAOBAO_API = "mtop.order.queryOrderList";

    public static boolean isTaobaoLoginPage(String url) {
        return url.contains(LOGIN_URL);
    }

    public static boolean isTaobaoLoging(String url) {
        return url.contains(LOGIN_REQUEST_URL);
    }

    /**
     * Success is judged by landing on the recent order list (sta=4), the same path and query as
     * RECENT_THREE_MONTH_URL.
     */
    public static boolean isTaobaoLoginSuccess(String url) {
        return url.contains("://h5.m.taobao.com/awp/mtb/mtb.htm") && url.contains("spm=0.0.0.0&sprefer=p23590#!/awp/mtb/olist.htm?sta=4");
    }

    /**
     * Both parts must occur in the same string: the page address and the API name.
     */
    public static boolean isTaobaoThreeMonthPage(String url) {
        return url.contains(RECENT_THREE_MONTH_URL) && url.contains(TAOBAO_API);
    }

    public static boolean isTaobaoOutofThreeMonthPage(String url) {
        return url.contains(OUTOF_THREE_MONTH_URL) && url.contains(TAOBAO_API);
    }

    public static boolean isTaobaoOrderRequest(String url) {
        return url.contains(TAOBAO_API);
    }

    /**
     * Returns the unwrapped JSON text, or null when the body is empty, the request throws
     * IOException, or no JSONP wrapper is found.
     */
    public static String fetchTaobaoProductDataString(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        // Browser-compatible cookie parsing, so cookies set in responses are handled as a browser
        // would.
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpGet httpGet = new HttpGet(url);
        CookieManager cookieManager = CookieManager.getInstance();
        // Copies the cookies the WebView's CookieManager holds for this URL, so the request is
        // sent with whatever state the WebView has built up.
        String cookie = cookieManager.getCookie(url);
        httpGet.setHeader("Cookie", cookie);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            String data = EntityUtils.toString(response.getEntity());
            if(!TextUtils.isEmpty(data)){
                return filterTaobaoResponse(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including early returns and exceptions, and releases the
            // client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    private static String filterTaobaoResponse(String response) {
        // Strips a JSONP wrapper such as jsonp3({...}) and keeps the text between the parentheses.
        // "\d+" allows one or more digits, so jsonp12( matches too. DOTALL lets the body span
        // lines, and the greedy ".+" runs to the last ")".
        Pattern p = Pattern.compile("jsonp\\d+\\((.+)\\)", Pattern.DOTALL);
        Matcher matcher = p.matcher(response);
        try{
            if (matcher.find()) {
                String value = matcher.group(1);
                return value.trim();
            } else {
                Logger.w(" filterTaobaoResponse not find wanted data");
            }
        }catch (Exception e) {
            Logger.d("filterTaobaoResponse error:" + e.toString());
        }
        return null;
    }

    /**
     * Expects a JSON object whose "ret" array starts with a status string. For example
     * {"ret":["SUCCESS::ok"]} gives true. A missing "ret", a non-array "ret" or malformed JSON
     * throws JSONException, which is caught and gives false.
     */
    public static boolean isTaobaoApiRequestSuccess(String JsonStr) {
        boolean success = false;
        try {
            JSONArray array = new JSONObject(JsonStr).getJSONArray("ret");
            if (array != null && array.length() > 0) {
                String str = array.getString(0);
                if (!TextUtils.isEmpty(str) && str.startsWith("SUCCESS::")) {
                    success = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns the "page" value, not a size, from the JSON in the data parameter, and 0 on any
     * parse failure. Example: "...&data=%7B%22page%22%3A2%7D&t=1" keeps "%7B%22page%22%3A2%7D",
     * decodes it to {"page":2}, and returns 2.
     */
    public static int getPageSizeFromUrl(String url){
        int pageSize = 0;
        String key = "&data=";
        int index = url.indexOf(key) + key.length();
        String sub = url.substring(index);
        // The data value runs to the next "&", or to the end of the URL when it is the last
        // parameter.
        int end = sub.indexOf("&");
        String data = end < 0 ? sub : sub.substring(0, end);
        try {
            // UnsupportedEncodingException is a subclass of IOException, so it is caught by the
            // second handler and 0 is returned.
            String decodedData = URLDecoder.decode(data, "utf-8");
            JSONObject jsonObj = new JSONObject(decodedData);
            pageSize = jsonObj.getInt("page");
        } catch (JSONException e) {
            Logger.w("getPageSizeFromUrl error:" + e.toString());
        }catch (IOException e) {

        }
        return pageSize;
    }
}
