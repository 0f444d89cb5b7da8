/*
 * Holds one draft row as a serializable value object. The Cursor constructor copies each named
 * column into a public field. getVendor turns the JSON text in vendorInfo into an object of
 * whatever class the caller asks for. toString lists every field and is used by DraftLayout's log
 * lines.
 */
package me.pinv.pin.shaiba.modules.friends;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class DraftItem implements Serializable {
    public int id;
    public String title;
    public String mixedContent;
    public String tags;
    public int vendorType;
    public String vendorInfo;
    public String coverName;
    public String coverImage;
    public long createTime;
    public long updateTime;
    public int state;
    public String productId;

    public DraftItem() {
    }

    /**
     * Reads only the row the cursor is currently on, so the caller must position it first;
     * DraftLayout does this with moveToNext. Every listed column must be in the query, because
     * getColumnIndex returns -1 for an absent column.
     */
    public DraftItem(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        mixedContent = cursor.getString(cursor.getColumnIndex("mixed_content"));
        tags = cursor.getString(cursor.getColumnIndex("tags"));
        vendorType = cursor.getInt(cursor.getColumnIndex("vendor_type"));
        vendorInfo = cursor.getString(cursor.getColumnIndex("vendor_info"));
        coverName = cursor.getString(cursor.getColumnIndex("cover_name"));
        coverImage = cursor.getString(cursor.getColumnIndex("cover_image"));
        createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        state = cursor.getInt(cursor.getColumnIndex("state"));
        // the product id is stored in the generic "data1" column
        productId = cursor.getString(cursor.getColumnIndex("data1"));
    }

    /**
     * A new Gson is built on each call. The caller picks the target class, which should match the
     * JSON kept for this draft's vendorType. A null vendorInfo makes fromJson return null.
     */
    public <T> T getVendor(Class<T> clazz) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(vendorInfo, clazz);
    }

    @Override
    public String toString() {
        return "DraftItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", mixedContent='" + mixedContent + '\'' +
                ", tags='" + tags + '\'' +
                ", vendorType=" + vendorType +
                ", vendorInfo='" + vendorInfo + '\'' +
                ", coverName='" + coverName + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", state=" + state +
                ", productId='" + productId + '\'' +
                '}';
    }
}
