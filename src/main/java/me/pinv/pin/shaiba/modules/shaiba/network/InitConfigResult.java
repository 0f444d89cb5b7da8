/*
 * Holds the serializable initial-configuration payload. Its nested share config can be built from
 * a JSON string and written back to one with org.json.
 */
package me.pinv.pin.shaiba.modules.shaiba.network;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitConfigResult implements Serializable {
    public String smsShare;//	分享配置
    public WxShareConfig wxShare;//	分享到微信配置
    public String showDiscovery;
    /**
     * Starts at 0 when the object is constructed.
     */
    public int loginSkipWx = 0;

    public List<String> publishTextHints;// 发布文案列表

    public static class WxShareConfig implements Serializable {
        public String description;//	描述
        public String productId;
        public String productUrl;
        public String title;
        public String wapUrl;
        public String userId;
        public String showDiscovery;

        public WxShareConfig() {
        }

        /**
         * Each of the six keys is read with getString, so a missing key throws JSONException and
         * no partly filled object is returned; showDiscovery is not read here and stays null.
         */
        public WxShareConfig(String json) throws JSONException {
            JSONObject data = new JSONObject(json);
            description = data.getString("description");
            productId = data.getString("productId");
            productUrl = data.getString("productUrl");
            title = data.getString("title");
            wapUrl = data.getString("wapUrl");
            userId = data.getString("userId");
        }

        /**
         * org.json drops a key whose value is null, so any null field is absent from the output,
         * and reading that string back through the JSON constructor throws on getString.
         */
        public String toJsonString() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("description", description);
            obj.put("productId", productId);
            obj.put("productUrl", productUrl);
            obj.put("title", title);
            obj.put("wapUrl", wapUrl);
            obj.put("userId", userId);
            obj.put("showDiscovery", showDiscovery);
            return obj.toString();
        }
    }

}
