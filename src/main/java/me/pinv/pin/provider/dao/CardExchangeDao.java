/*
 * Writes card-exchange notification rows through the content resolver at
 * CardExchangeTable.CONTENT_URI. The two insert methods copy fields from a server JSON object into
 * ContentValues. The other methods delete one row by _id or mark rows of one opt_user as read.
 * Every call goes straight through C.get().getContentResolver(), and no state is held between
 * calls.
 */
package me.pinv.pin.provider.dao;

import android.content.ContentValues;

import me.pinv.pin.app.C;
import me.pinv.pin.provider.table.CardExchangeTable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardExchangeDao {

    public static final String TAG = CardExchangeDao.class.getSimpleName();

    /**
     * 插入一条名片交换的通知
     */
    public static void insertOneCardExchange(String optUser, JSONObject targetObject, String fromUserId) throws JSONException {
        // If any of userId, headImage, nick, phone, content, createTime, updateTime or notifyId is
        // missing, getString/getLong throws JSONException before insert runs, so no partial row is
        // written. The server's notifyId is kept in server_id.
        ContentValues cv = new ContentValues();

        cv.put("opt_user", optUser);
        cv.put("userid", targetObject.getString("userId"));
        cv.put("user_headimage", targetObject.getString("headImage"));
        cv.put("user_nick", targetObject.getString("nick"));
        cv.put("user_phone", targetObject.getString("phone"));

        cv.put("verify_content", targetObject.getString("content"));
        cv.put("create_time", targetObject.getLong("createTime"));
        cv.put("update_time", targetObject.getLong("updateTime"));
        cv.put("type", CardExchangeTable.TYPE_NORMAL);
        // Marks the row as received with ACTION_RECV; insertOneCardExchangeWithNewUser is
        // otherwise identical but writes ACTION_IDLE here.
        cv.put("action", CardExchangeTable.ACTION_RECV);
        cv.put("operation", CardExchangeTable.OPERATION_IDEL);
        cv.put("server_id", targetObject.getString("notifyId"));
        cv.put("read", CardExchangeTable.UNREAD);//默认未读

        C.get().getContentResolver().insert(CardExchangeTable.CONTENT_URI, cv);

    }

    /**
     * 插入一条名片交换的通知
     */
    public static void insertOneCardExchangeWithNewUser(String optUser, JSONObject targetObject, String fromUserId) throws JSONException {
        ContentValues cv = new ContentValues();

        cv.put("opt_user", optUser);
        cv.put("userid", targetObject.getString("userId"));
        cv.put("user_headimage", targetObject.getString("headImage"));
        cv.put("user_nick", targetObject.getString("nick"));
        cv.put("user_phone", targetObject.getString("phone"));

        cv.put("verify_content", targetObject.getString("content"));
        cv.put("create_time", targetObject.getLong("createTime"));
        cv.put("update_time", targetObject.getLong("updateTime"));
        cv.put("type", CardExchangeTable.TYPE_NORMAL);
        // This is the only column that differs from insertOneCardExchange: action is ACTION_IDLE
        // rather than ACTION_RECV.
        cv.put("action", CardExchangeTable.ACTION_IDLE);
        cv.put("operation", CardExchangeTable.OPERATION_IDEL);
        cv.put("server_id", targetObject.getString("notifyId"));
        cv.put("read", CardExchangeTable.UNREAD);//默认未读

        C.get().getContentResolver().insert(CardExchangeTable.CONTENT_URI, cv);

    }

    public static void deleteCardExchange(int id) {
        String wheres = "_id=?";
        // The int id becomes a string selection argument, e.g. 7 becomes "7", which matches the
        // rows whose _id is 7.
        String[] selectionArgs = new String[]{id + ""};
        C.get().getContentResolver().delete(CardExchangeTable.CONTENT_URI, wheres, selectionArgs);
    }

    /**
     * 设置所有交换名片为已读
     */
    public static void updateCardExchangeAllRead(String optUser) {
        ContentValues cv = new ContentValues();
        cv.put("read", CardExchangeTable.READ);
        // Only rows of this opt_user whose read column is literally 0 are rewritten, so the update
        // touches nothing else.
        String wheres = "read=0 and opt_user=? ";
        C.get().getContentResolver().update(CardExchangeTable.CONTENT_URI, cv, wheres, new String[]{optUser});
    }

}
