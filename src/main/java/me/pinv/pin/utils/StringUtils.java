package me.pinv.pin.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.support.log.Logger;

/**
 * List<String> <-> text for a single database column. The text is a JSON array of strings (as
 * TagUtils does for tags), so any string, commas and spaces included, comes back unchanged.
 */
public class StringUtils {

    /**
     * ["a", "b"] -> "[\"a\",\"b\"]". A null list gives "". Null items are kept as JSON null and
     * read back as "".
     */
    public static String transList2String(List<String> list) {
        if (list == null) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (String item : list) {
            jsonArray.put(item);
        }
        return jsonArray.toString();
    }

    /**
     * Reverse of transList2String. Never returns null: null, empty or malformed text gives an
     * empty list.
     */
    public static List<String> transString2List(String text) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        try {
            JSONArray jsonArray = new JSONArray(text);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.isNull(i) ? "" : jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Logger.w("StringUtils transString2List ", e);
        }
        return list;
    }
}
