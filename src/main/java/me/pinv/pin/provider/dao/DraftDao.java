/*
 * Stores and changes upload drafts in the table at DraftTable.CONTENT_URI through the content
 * resolver. insertResourceDraft flattens a DraftItem with buildContentValues and returns the new
 * row id. That id is the _id key that updateDraftState, updateDraftWithSuccess and deleteDraft
 * match on. repairErrorStateDraft and deleteSuccessDraft select rows by state alone, across every
 * opt_user.
 */
package me.pinv.pin.provider.dao;

import android.content.ContentValues;
import android.net.Uri;

import me.pinv.pin.app.C;
import me.pinv.pin.provider.table.DraftTable;
import me.pinv.pin.shaiba.modules.friends.DraftItem;

public class DraftDao {

    public static void repairErrorStateDraft() {
        ContentValues values = new ContentValues();
        values.put("state", DraftTable.STATE_FAILED);
        String wheres = "state=?";
        // Every row whose state is 3 is rewritten to STATE_FAILED, whatever its opt_user.
        String[] whereArgs = new String[]{"3"};
        C.get().getContentResolver().update(DraftTable.CONTENT_URI, values, wheres, whereArgs);
    }

    public static int insertResourceDraft(DraftItem draftItem, int state) {
        ContentValues values = buildContentValues(draftItem);
        values.put("state", state);
        Uri uri = C.get().getContentResolver().insert(DraftTable.CONTENT_URI, values);
        int id = -1;
        try {
            // The id is read from the last path segment of the returned Uri, e.g. a segment of
            // "42" gives 42. A null Uri or a non-numeric segment throws, the exception is caught,
            // and -1 is returned.
            id = Integer.parseInt(uri.getLastPathSegment());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    private static ContentValues buildContentValues(DraftItem draft) {
        ContentValues values = new ContentValues();
        // Both opt_user and userid take the C.getPhone() value at build time, not a value from the
        // DraftItem.
        values.put("opt_user", C.getPhone());
        values.put("userid", C.getPhone());

        values.put("title", draft.title);
        values.put("mixed_content", draft.mixedContent);
        values.put("tags", draft.tags);
        values.put("vendor_type", draft.vendorType);
        values.put("vendor_info", draft.vendorInfo);
        values.put("cover_name", draft.coverName);
        values.put("cover_image", draft.coverImage);

        values.put("create_time", draft.createTime);
        values.put("update_time", draft.updateTime);
        return values;
    }


    public static void updateDraftState(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        String wheres = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        C.get().getContentResolver().update(DraftTable.CONTENT_URI, values, wheres, whereArgs);
    }


    public static void deleteDraft(int id) {
        String wheres = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        C.get().getContentResolver().delete(DraftTable.CONTENT_URI, wheres, whereArgs);
    }

    public static void deleteSuccessDraft() {
        String wheres = "state=?";
        String[] whereArgs = new String[]{String.valueOf(DraftTable.STATE_SUCCESS)};
        C.get().getContentResolver().delete(DraftTable.CONTENT_URI, wheres, whereArgs);
    }


    public static void updateDraftWithSuccess(int id, String productId) {
        ContentValues values = new ContentValues();
        values.put("state", DraftTable.STATE_SUCCESS);
        // The productId goes into the generic data1 column together with STATE_SUCCESS, and
        // deleteSuccessDraft later removes every row in that state.
        values.put("data1", productId);
        String wheres = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        C.get().getContentResolver().update(DraftTable.CONTENT_URI, values, wheres, whereArgs);

    }

}
