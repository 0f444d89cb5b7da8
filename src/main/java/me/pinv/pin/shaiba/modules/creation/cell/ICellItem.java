/*
 * Base for list cell data: each subclass fixes an integer view type in its constructor, and state
 * carries one of the status constants, starting at 0, which matches neither.
 */
package me.pinv.pin.shaiba.modules.creation.cell;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ICellItem implements Serializable {

    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILD = 2;

    public int state;

    public int viewType;

    public ICellItem(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }


    /**
     * Returns null unless a subclass overrides it, as the image and text cells do.
     */
    public JSONObject toJsonObject() throws JSONException {
        return null;
    }

    @Override
    public String toString() {
        return "ICellItem{" +
                "state=" + state +
                '}';
    }
}
