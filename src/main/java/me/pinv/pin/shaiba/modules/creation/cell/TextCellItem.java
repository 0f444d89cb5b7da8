/*
 * Text cell with view type 0, written to JSON as a type of 0 plus its text; the hint is never
 * written.
 */
package me.pinv.pin.shaiba.modules.creation.cell;

import org.json.JSONException;
import org.json.JSONObject;

public class TextCellItem extends ICellItem {

    /**
     * These defaults give the no-argument constructor a blank cell with a prompt.
     */
    public String text = "";
    public String hint = "输入描述";

    public TextCellItem() {
        super(0);
    }

    public TextCellItem(String text) {
        super(0);
        this.text = text;
    }

    public TextCellItem(String text, String hint) {
        super(0);
        this.text = text;
        this.hint = hint;
    }

    /**
     * Reads only "text", so the hint keeps its default, and a missing key throws JSONException.
     */
    public TextCellItem(JSONObject jsonObject) throws JSONException {
        super(0);
        this.text = jsonObject.getString("text");
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 0);
        jsonObject.put("text", text);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TextCellItem{" +
                "text='" + text + '\'' +
                '}';
    }
}
