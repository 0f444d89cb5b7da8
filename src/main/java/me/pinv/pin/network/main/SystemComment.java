/*
 * Holds a system comment's text, author nick, head image and creation time, filled either field by
 * field or from one database row.
 */
package me.pinv.pin.network.main;

import android.database.Cursor;

import java.io.Serializable;

public class SystemComment implements Serializable {
    public String comment;
    public long createTime;
    public String headImage;
    public String nick;

    public SystemComment() {

    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first; each value is looked up by its column name.
     */
    public SystemComment(Cursor cursor) {
        comment = cursor.getString(cursor.getColumnIndex("system_comment_content"));
        nick = cursor.getString(cursor.getColumnIndex("system_comment_user_name"));
        headImage = cursor.getString(cursor.getColumnIndex("system_comment_user_photo_url"));
        createTime = cursor.getLong(cursor.getColumnIndex("system_comment_date"));
    }

    @Override
    public String toString() {
        return "SystemComment{" +
                "comment=\'" + comment + '\'' +
                ", createTime=" + createTime +
                ", headImage=\'" + headImage + '\'' +
                ", nick=\'" + nick + '\'' +
                '}';
    }
}
