/*
 * Records, per resource id and the C.getPhone() value, a create_time and update_time in the table
 * at ResourceBehaviorTable.CONTENT_URI. insertOrUpdateBehavior asks isExistBehavior first and then
 * either inserts a new row or refreshes update_time on the existing one. The check and the write
 * are two separate resolver calls.
 */
package me.pinv.pin.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;

import me.pinv.pin.app.C;
import me.pinv.pin.behavior.ResourceBehavior;
import me.pinv.pin.provider.table.ResourceBehaviorTable;
import me.pinv.pin.support.log.Logger;

public class ResourceBehaviorDao {

    private static String TAG = ResourceBehaviorDao.class.getSimpleName();

    public static void insertOrUpdateBehavior(ResourceBehavior behavior) {
        // If the lookup throws, isExistBehavior returns false, and a new row is inserted.
        boolean isExistBehavior = isExistBehavior(behavior.resourceId);
        if (isExistBehavior) {
            updateBehavior(behavior);
        } else {
            insertBehavior(behavior);
        }
    }

    public static void insertBehavior(ResourceBehavior behavior) {
        ContentValues cv = new ContentValues();
        cv.put("opt_user", C.getPhone());
        cv.put("resource_id", behavior.resourceId);
        cv.put("create_time", behavior.createTime);
        cv.put("update_time", behavior.updateTime);
        C.get().getContentResolver().insert(ResourceBehaviorTable.CONTENT_URI, cv);
    }

    public static void updateBehavior(ResourceBehavior behavior) {
        ContentValues cv = new ContentValues();
        // Only update_time changes, so the row keeps the create_time from its first insert.
        cv.put("update_time", behavior.updateTime);
        String wheres = "resource_id=? and opt_user=?";
        C.get().getContentResolver().update(ResourceBehaviorTable.CONTENT_URI, cv, wheres,
                new String[]{behavior.resourceId, C.getPhone()});
    }

    public static boolean isExistBehavior(String resourceId) {
        Cursor cursor = null;
        try {
            String wheres = "resource_id=? and opt_user=?";
            cursor = C.get().getContentResolver().query(ResourceBehaviorTable.CONTENT_URI,
                    new String[]{"_id"}, wheres, new String[]{String.valueOf(resourceId), C.getPhone()}, null);
            if (cursor == null) {
                return false;
            }
            // Any non-zero count counts as existing. Only _id is fetched because just the row
            // count is used.
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.w("isExistBehavior ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
