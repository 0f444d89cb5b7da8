/*
 * Keeps notification rows in the table at NewsTable.CONTENT_URI. insertProductCommentNotification
 * turns a pushed JSON string into one row. The update and delete methods change read flags or
 * clear rows for an opt_user. getLatestNotifyItemTime reports the newest stored create_time for an
 * opt_user. Parsing and query errors are logged and swallowed, not thrown to the caller.
 */
package me.pinv.pin.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;

import me.pinv.pin.app.C;
import me.pinv.pin.provider.table.NewsTable;
import me.pinv.pin.support.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDao {

    private static String TAG = NewsDao.class.getSimpleName();

    public static void batchInsertPurchases() {

    }

    public static void updateNotificationRead(long id, boolean read) {
        ContentValues values = new ContentValues();
        // The boolean is mapped to the table's READ/UNREAD constants. The row is chosen by _id
        // alone, with no opt_user check.
        values.put("read", read ? NewsTable.READ : NewsTable.UNREAD);
        String wheres = "_id=?";
        String[] whereArgs = new String[]{"" + id};
        C.get().getContentResolver().update(NewsTable.CONTENT_URI, values, wheres, whereArgs);
    }

    public static void setAllRead(String optUser) {
        ContentValues values = new ContentValues();
        values.put("read", NewsTable.READ);
        // Only UNREAD rows of this opt_user are rewritten; rows already read are left as they are.
        String wheres = "opt_user=? and read=?";
        String[] whereArgs = new String[]{optUser, String.valueOf(NewsTable.UNREAD)};
        C.get().getContentResolver().update(NewsTable.CONTENT_URI, values, wheres, whereArgs);
    }

    public static void deleteAll(String optUser) {
        String wheres = "opt_user=?";
        String[] whereArgs = new String[]{optUser};
        C.get().getContentResolver().delete(NewsTable.CONTENT_URI, wheres, whereArgs);
    }

    public static void insertProductCommentNotification(String optUser, String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The notification body sits at custom_content.notify. Title and description come from
            // the outer object, and every other field comes from this inner one. Any missing key
            // throws JSONException, which skips the insert entirely.
            JSONObject jo = jsonObject.getJSONObject("custom_content").getJSONObject("notify");
            ContentValues values = new ContentValues();
            values.put("opt_user", optUser);
            values.put("title", jsonObject.getString("title"));
            values.put("subtitle", "");
            values.put("description", jsonObject.getString("description"));
            values.put("mime_type", 0);
            values.put("read", NewsTable.UNREAD);
            values.put("server_id", jo.getString("notifyId"));
            String type = jo.getString("type");
            // A notify type of "3" is stored as a like event; any other value, including an
            // unknown one, is stored as a comment event.
            if ("3".equals(type)) {
                values.put("event_action", NewsTable.EVENT_ACTION_LIKE);
            } else {
                values.put("event_action", NewsTable.EVENT_ACTION_COMMENT);
            }
            values.put("head_image", jo.getString("headImage"));

            values.put("create_time", jo.getLong("createTime"));
            // update_time is the local insert time, while create_time keeps the server's
            // createTime, which getLatestNotifyItemTime sorts on.
            values.put("update_time", System.currentTimeMillis());
            //FROM
            values.put("from_user_headimage", jo.getString("headImage"));
            values.put("from_user_nick", jo.getString("nick"));
            values.put("from_user_phone", jo.getString("phone"));
            values.put("from_userid", jo.getString("userId"));
            //TO
            values.put("to_user_nick", jo.getString("toNick"));
            values.put("to_user_phone", jo.getString("toPhone"));
            values.put("to_userid", jo.getString("toUserId"));
            //data1--content
            values.put("data1", jo.getString("content"));
            //RESOURCE
            values.put("resource_id", jo.getString("productId"));
            values.put("resource_title", jo.getString("goodsName"));
            values.put("resource_images", jo.getString("productImage"));
            values.put("resource_description", jo.getString("productDesc"));
            values.put("resource_nick", jo.getString("productImage"));

            C.get().getContentResolver().insert(NewsTable.CONTENT_URI, values);

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w(TAG + " insertProductCommentNotification ", e);
        }
    }

    public static long getLatestNotifyItemTime(String optUser) {
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"create_time"};
            String wheres = "opt_user=?";
            String[] whereArgs = new String[]{optUser};
            // The sort string ends in "limit 1", so the provider is asked for just the newest row
            // of this opt_user.
            cursor = C.get().getContentResolver().query(NewsTable.CONTENT_URI, columns, wheres, whereArgs, "create_time desc limit 1");
            if (cursor == null) {
                return 0;
            }
            // Moving to before the first row lets moveToNext land on row 0; an empty result falls
            // through to the final return of 0.
            cursor.moveToPosition(-1);
            if (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("create_time"));
            }
        } catch (Exception ex) {
            Logger.e(TAG + " getLatestNotifyItemTime ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 0 comes back for a null cursor, no rows, or any exception, so a caller cannot tell an
        // empty list from a failed query.
        return 0;
    }
}
