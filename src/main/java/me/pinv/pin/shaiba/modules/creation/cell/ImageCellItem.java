/*
 * Image cell with view type 1 that round-trips through JSON as a type of 1 plus the url under
 * "image".
 */
package me.pinv.pin.shaiba.modules.creation.cell;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCellItem extends ICellItem {

    public String url;

    public ImageCellItem(String url) {
        super(1);
        this.url = url;
    }

    /**
     * Reads only "image" and throws JSONException when it is absent; a null url is dropped by put,
     * so such an object cannot be read back.
     */
    public ImageCellItem(JSONObject jsonObject) throws JSONException {
        super(1);
        this.url = jsonObject.getString("image");
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 1);
        jsonObject.put("image", url);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ImageCellItem{" +
                "url='" + url + '\'' +
                '}';
    }
}
