/*
 * Holds one news record in public fields, filled either from the current row of a database cursor
 * or from a JSON object. The cursor constructor maps each field from a column found by name, while
 * the JSON constructor reads only the three text fields. Being Serializable, an instance can be
 * written out whole through Java serialization.
 */
package me.pinv.pin.shaiba.modules.news.entity;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and mutable with no getters or checks, so callers read and change values
 * directly.
 */
public class NewsEntry implements Serializable {
    public long id;
    public String title;
    public String subtitle;
    public String description;
    public long createTime;
    public long updateTime;
    public String headImage;
    public boolean isRead;
    public int mimeType;
    public int eventAction;
    public String fromUserid;
    public String fromUserHeadimage;
    public String fromUserNick;
    public String fromUserPhone;
    public String toUserid;
    public String toUserHeadimage;
    public String toUserNick;
    public String toUserPhone;
    public String data1;
    public String serverId;
    public String resourceId;
    public String resourceImages;
    public String resourceTitle;
    public String resourceDescription;
    public String resourceTime;
    public String resourceNick;
    public String resourceHeadImage;
    public String resourceUserid;

    /**
     * Reads whatever row the cursor currently points at, so the caller must move the cursor onto a
     * row first; each column is looked up by name, so column order in the query does not matter,
     * but the code relies on every named column being present.
     */
    public NewsEntry(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        headImage = cursor.getString(cursor.getColumnIndex("head_image"));
        // The read flag is stored as an integer and only exactly 1 maps to true, so 0, or any
        // other value such as 2, gives false.
        isRead = (cursor.getInt(cursor.getColumnIndex("read")) == 1);
        mimeType = cursor.getInt(cursor.getColumnIndex("mime_type"));
        eventAction = cursor.getInt(cursor.getColumnIndex("event_action"));
        fromUserid = cursor.getString(cursor.getColumnIndex("from_userid"));
        fromUserHeadimage = cursor.getString(cursor.getColumnIndex("from_user_headimage"));
        fromUserNick = cursor.getString(cursor.getColumnIndex("from_user_nick"));
        fromUserPhone = cursor.getString(cursor.getColumnIndex("from_user_phone"));
        toUserid = cursor.getString(cursor.getColumnIndex("to_userid"));
        toUserHeadimage = cursor.getString(cursor.getColumnIndex("to_user_headimage"));
        toUserNick = cursor.getString(cursor.getColumnIndex("to_user_nick"));
        toUserPhone = cursor.getString(cursor.getColumnIndex("to_user_phone"));
        data1 = cursor.getString(cursor.getColumnIndex("data1"));
        serverId = cursor.getString(cursor.getColumnIndex("server_id"));
        resourceId = cursor.getString(cursor.getColumnIndex("resource_id"));
        resourceImages = cursor.getString(cursor.getColumnIndex("resource_images"));
        resourceTitle = cursor.getString(cursor.getColumnIndex("resource_title"));
        resourceDescription = cursor.getString(cursor.getColumnIndex("resource_description"));
        resourceTime = cursor.getString(cursor.getColumnIndex("resource_time"));
        resourceNick = cursor.getString(cursor.getColumnIndex("resource_nick"));
        resourceHeadImage = cursor.getString(cursor.getColumnIndex("resource_head_image"));
        resourceUserid = cursor.getString(cursor.getColumnIndex("resource_user_id"));
    }

    /**
     * Only title, subtitle and description are taken; every other field keeps its Java default of
     * 0, false or null. getString throws JSONException when a key is absent, so a missing key
     * aborts construction rather than leaving that field null.
     */
    public NewsEntry(JSONObject jsonObject) throws JSONException {
        title = jsonObject.getString("title");
        subtitle = jsonObject.getString("subtitle");
        description = jsonObject.getString("description");
    }
}
