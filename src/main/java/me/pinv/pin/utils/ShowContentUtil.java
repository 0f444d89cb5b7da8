package me.pinv.pin.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import me.pinv.pin.network.main.CellContent;
import me.pinv.pin.support.log.Logger;

/**
 * Article body cells -> text for the timeline show_content column.
 */
public class ShowContentUtil {

    /**
     * Writes the cells as a JSON array of {type, image, text}, the same keys the server sends
     * them with (null fields are left out). A null list gives "".
     */
    public static String listToString(List<CellContent> contents) {
        if (contents == null) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (CellContent content : contents) {
                if (content == null) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", content.type);
                jsonObject.put("image", content.image);
                jsonObject.put("text", content.text);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            Logger.w("ShowContentUtil listToString ", e);
        }
        return jsonArray.toString();
    }
}
