/*
 * Converts between the server's JSON array string of content cells and lists of cell items.
 * analyse reads each object's integer type (0 text, 1 image) into a cell item, and parse writes
 * text and image items back through their own toJsonObject; other types are dropped in both
 * directions.
 */
package me.pinv.pin.shaiba.modules.creation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.support.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellItemHelp {

    public static ArrayList<ICellItem> newCellItemsWithImage(String url) {
        ArrayList<ICellItem> list = Lists.newArrayList();
        list.add(new ImageCellItem(url));
        return list;
    }

    public static ArrayList<ICellItem> newCellItemsWithText(String text) {
        ArrayList<ICellItem> list = Lists.newArrayList();
        list.add(new TextCellItem(text));
        return list;
    }

    /**
     * 以後台序列化的json數據為參數，創建CellItems列表
     */
    public static List<ICellItem> analyse(String cellMixContent) {
        // Null or empty input yields null, not an empty list, so callers must check for null.
        if (TextUtils.isEmpty(cellMixContent)) {
            return null;
        }

        List<ICellItem> list = null;
        try {
            list = Lists.newArrayList();
            JSONArray jsonArray = new JSONArray(cellMixContent);
            Logger.d("CellUtil analyse array length:" + jsonArray.length());
            // Objects whose type is neither 0 nor 1 are skipped silently: for types 0, 1 and 5 in
            // that order, the list gets a text item and then an image item.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int type = jsonObject.getInt("type");
                if (type == 0) {
                    list.add(new TextCellItem(jsonObject));
                } else if (type == 1) {
                    list.add(new ImageCellItem(jsonObject));
                }
            }
        } catch (JSONException e) {
            Logger.w("CellUtil analyse ", e);
            e.printStackTrace();
            // Any parse failure, including a missing type field, discards the items read so far
            // and returns null.
            list = null;
        }
        return list;
    }

    /**
     * 拆分任务，将CellItems列表拆分成后台需要的json数组字符串
     */
    public static String parse(List<ICellItem> cellItems) {
        String s = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for (ICellItem cellItem : cellItems) {
                // Items of any other class are left out of the string.
                if (cellItem instanceof TextCellItem || cellItem instanceof ImageCellItem) {
                    jsonArray.put(cellItem.toJsonObject());
                }
            }
            s = jsonArray.toString();
        } catch (JSONException e) {
            // On a JSON error the method returns null instead of a partial array.
            Logger.w("CellUtil parse ", e);
        }
        return s;
    }
}
