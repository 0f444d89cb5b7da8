/*
 * Exposes the app's SQLite tables through content URIs. The matcher maps each path to a table, and
 * query, insert, update and delete run against that table and notify the URI's observers when
 * something changed. One extra path is read-only and runs a grouped news query built as raw SQL,
 * with the selection arguments inlined beforehand. applyBatch runs all its operations in one
 * transaction and silences per-write notifications on its own thread; after success it notifies
 * each distinct URI once.
 */
package me.pinv.pin.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Set;

import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.provider.table.NewsTable;

public class PinProvider extends ContentProvider {

    public static final String AUTHORITY = "me.pinv.pin.provider";
    /**
     * The matcher starts with NO_MATCH, so an unknown URI matches -1 and every switch below throws
     * from its default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int TIMELINE = 1000;
    private static final int NOTIFICATION = 2000;
    private static final int WATERMARKER = 3000;
    private static final int WATERMARKER_ELEMENT = 4000;
    private static final int CARD_EXCHANGE = 5000;
    private static final int DRAFT = 6000;
    
    /**
     * This path is public so callers can build the grouped news URI; only query matches it, so
     * insert, update and delete throw for it.
     */
    public static final String PATH_NEWS = "query_news";
    private static final int QUERY_NEWS = 7001;

    static {
        sUriMatcher.addURI(AUTHORITY, "timeline", TIMELINE);
        sUriMatcher.addURI(AUTHORITY, "tb_news", NOTIFICATION);
        sUriMatcher.addURI(AUTHORITY, "tb_watermarker", WATERMARKER);
        sUriMatcher.addURI(AUTHORITY, "tb_watermarker_elements", WATERMARKER_ELEMENT);
        sUriMatcher.addURI(AUTHORITY, "tb_card_exchanges", CARD_EXCHANGE);
        sUriMatcher.addURI(AUTHORITY, "tb_drafts", DRAFT);
        sUriMatcher.addURI(AUTHORITY, PATH_NEWS, QUERY_NEWS);
    }

    private PinDatabaseHelper mDatabaseHelper;
    private DatabaseUtils.InsertHelper mTimelineInserter;

    private final String TAG = getClass().getSimpleName();
    private ThreadLocal<PinTransaction> mTransactionHolder;
    /**
     * Set and cleared by applyBatch but read only in the debug message; the notification decision
     * uses the per-thread flag instead.
     */
    private volatile boolean mIsBatchOperating;
    /**
     * TRUE only on the thread currently inside applyBatch, so single writes from other threads
     * during a batch still notify at once.
     */
    private final ThreadLocal<Boolean> mBatchOnThread = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new PinDatabaseHelper(getContext());

        // Getting a writable database here makes the helper create or upgrade the schema when the
        // provider starts, not on the first request.
        mTimelineInserter = new DatabaseUtils.InsertHelper(mDatabaseHelper.getWritableDatabase(), "timeline");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        printDebug("query uri:" + uri);

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // For plain table URIs the switch only picks the table; projection, selection, arguments
        // and sort order pass unchanged to the builder.
        switch (sUriMatcher.match(uri)) {
            case TIMELINE:
                builder.setTables("timeline");
                break;
            case NOTIFICATION:
                builder.setTables("tb_news");
                break;
            case WATERMARKER:
                builder.setTables("tb_watermarker");
                break;
            case WATERMARKER_ELEMENT:
                builder.setTables("tb_watermarker_elements");
                break;
            case CARD_EXCHANGE:
                builder.setTables("tb_card_exchanges");
                break;
            case DRAFT :
                builder.setTables("tb_drafts");
                break;
            case QUERY_NEWS :
                // rawQuery receives no arguments, so the placeholders are filled in first; the
                // cursor is registered on the news table's URI so that changes notified there
                // reach it.
                cursor = queryNewsWithUnion(db, bindSelection(selection, selectionArgs), sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), NewsTable.CONTENT_URI);
                }
                return cursor;
            default:
                throw new IllegalArgumentException("no such table:" + uri);
        }
        cursor = builder.query(mDatabaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Groups news rows by event_action, resource_id and to_userid, joining the senders' nicks into
     * nicknames and summing their _id values. The HAVING clause compares each group's create_time
     * with the group's maximum. Selection and sort order are pasted in as text, so they must
     * already be bound.
     */
    private Cursor queryNews(SQLiteDatabase db, String selection, String sortOrder) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("n.*,");
        sb.append("GROUP_CONCAT(");
        sb.append("n.from_user_nick");
        sb.append(") AS nicknames,");
        sb.append("sum(");
        sb.append("n._id");
        sb.append(")");
        sb.append(" FROM ");
        sb.append("tb_news");
        sb.append(" n where ");
        sb.append(selection);
        sb.append(" group by ");
        sb.append("n.event_action");
        sb.append(",");
        sb.append("n.resource_id");
        sb.append(",");
        sb.append("n.to_userid");
        sb.append(" having ");
        sb.append("n.create_time=max(n.create_time)");
        sb.append(" order by ");
        sb.append(sortOrder);

        return db.rawQuery(sb.toString(), null);
    }
        
    /**
     * Joins two halves with UNION ALL and sorts the result by sortOrder: rows with event_action 1
     * collapse per resource_id and to_userid, while every other row passes through alone. The
     * selection text is pasted in three times, so it must work unqualified against tb_news and
     * against the aliased subquery.
     */
    private Cursor queryNewsWithUnion(SQLiteDatabase db, String selection, String sortOrder) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT n.*,GROUP_CONCAT(n.from_user_nick) AS nicknames");
        // count holds the sum of the grouped _id values; ids 3 and 5 give 8.
        sb.append(",sum(n._id) as count");
        sb.append(" FROM (select * from tb_news");
        // The inner select filters the rows and orders them newest first before grouping; the
        // outer where repeats the selection on the aliased rows.
        sb.append(" where " + selection + " and event_action=1 order by create_time desc) as n");
        sb.append(" where " + selection + " and ");
        sb.append("n.event_action=1");
        sb.append(" group by ");
        sb.append("n.resource_id");
        sb.append(",");
        sb.append("n.to_userid");
        sb.append(" having ");
        sb.append("n.create_time=max(n.create_time)");

        StringBuilder sb2 = new StringBuilder();
        // Each ungrouped row uses its own nick and _id as nicknames and count, so both halves have
        // the same columns, as UNION ALL requires.
        sb2.append("SELECT m.*,m.from_user_nick as nicknames,m._id as count ");
        sb2.append("FROM tb_news m ");
        sb2.append("where " + selection + " and ");
        sb2.append("m.event_action!=1");
        
        StringBuilder sbTotal = new StringBuilder();
        sbTotal.append("select * from ");
        sbTotal.append("(" + sb.toString());
        sbTotal.append(" union all ");
        sbTotal.append(sb2.toString() + ")");
        sbTotal.append(" as t order by ");
        sbTotal.append(sortOrder);
        return db.rawQuery(sbTotal.toString(), null);
    }
        
    
    /**
     * Inlines the arguments into the selection for rawQuery. Each '?' takes the next argument,
     * quoted and escaped by sqlEscapeString, so it's becomes 'it''s', and to_userid=? with [u1]
     * gives to_userid='u1'. Any '?' left after the arguments run out stays as it is, and extra
     * arguments are ignored.
     */
    private static String bindSelection(String selection, String[] selectionArgs) {
        if (selection == null || selection.length() == 0) {
            // An empty selection becomes 1, a condition that is always true, so the callers'
            // "where ... and" text stays valid.
            return "1";
        }
        if (selectionArgs == null) {
            // Without arguments the selection comes back untouched, placeholders included.
            return selection;
        }
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        for (int i = 0; i < selection.length(); i++) {
            char c = selection.charAt(i);
            if (c == '?' && argIndex < selectionArgs.length) {
                sb.append(DatabaseUtils.sqlEscapeString(selectionArgs[argIndex++]));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        printDebug("insert uri:" + uri);
        long rowId;

        switch (sUriMatcher.match(uri)) {
            case TIMELINE:
                rowId = mDatabaseHelper.getWritableDatabase().insert("timeline", null, values);
                break;
            case NOTIFICATION:
                rowId = mDatabaseHelper.getWritableDatabase().insert("tb_news", null, values);
                break;
            case WATERMARKER:
                rowId = mDatabaseHelper.getWritableDatabase().insert("tb_watermarker", null, values);
                break;
            case WATERMARKER_ELEMENT:
                rowId = mDatabaseHelper.getWritableDatabase().insert("tb_watermarker_elements", null, values);
                break;
            case CARD_EXCHANGE:
                rowId = mDatabaseHelper.getWritableDatabase().insert("tb_card_exchanges", null, values);
                break;
            case DRAFT : 
                rowId = mDatabaseHelper.getWritableDatabase().insert("tb_drafts", null, values);
                break;
            default:
                throw new IllegalArgumentException("no such uri:" + uri);
        }
        // insert returns -1 on failure, so a failed insert sends no notification and returns null;
        // row 42 on the timeline URI gives that URI with /42 appended.
        if (rowId > 0) {
            notifyContentResolverChange(uri, false);
            resultUri = ContentUris.withAppendedId(uri, rowId);
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        printDebug("delete uri:" + uri);
        String table = "";
        switch (sUriMatcher.match(uri)) {
            case TIMELINE:
                table = "timeline";
                break;
            case NOTIFICATION:
                table = "tb_news";
                break;
            case WATERMARKER:
                table = "tb_watermarker";
                break;
            case WATERMARKER_ELEMENT:
                table = "tb_watermarker_elements";
                break;
            case CARD_EXCHANGE:
                table = "tb_card_exchanges";
                break;
            case DRAFT :
                table = "tb_drafts";
                break;
            default:
                throw new IllegalArgumentException("delete column:" + uri);
        }

        // A null selection deletes every row of the table; observers are told only when at least
        // one row was removed.
        int count = mDatabaseHelper.getWritableDatabase().delete(table, selection, selectionArgs);

        if (count > 0) {
            notifyContentResolverChange(uri, false);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        printDebug("update uri:" + uri);

        String table = "";
        switch (sUriMatcher.match(uri)) {
            case TIMELINE:
                table = "timeline";
                break;
            case NOTIFICATION:
                table = "tb_news";
                break;
            case WATERMARKER:
                table = "tb_watermarker";
                break;
            case WATERMARKER_ELEMENT:
                table = "tb_watermarker_elements";
                break;
            case CARD_EXCHANGE:
                table = "tb_card_exchanges";
                break;
            case DRAFT :
                table = "tb_drafts";
                break;
            default:
                throw new IllegalArgumentException("no such:" + uri);
        }

        int count = mDatabaseHelper.getWritableDatabase().update(table, values, selection, selectionArgs);

        if (count > 0) {
            notifyContentResolverChange(uri, false);
        }

        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        printDebug("applyBatch begin with operation size:" + operations.size());

        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // The flags are set before the transaction begins, so each insert, update or delete that
        // the base class calls on this thread skips its own notification.
        mIsBatchOperating = true;
        mBatchOnThread.set(Boolean.TRUE);
        db.beginTransaction();

        try {
            // The base implementation applies the operations in order through this provider's
            // insert, update and delete. If any of them throws, the success mark is never set and
            // endTransaction rolls back the whole batch with no notifications.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            for (ContentProviderResult result : results) {
            }
            notifyApplyBatchContentResolverChange(operations);
            return results;
        } finally {
            // Clearing the flags in finally keeps a failed batch from silencing later single
            // writes on this thread.
            db.endTransaction();
            mIsBatchOperating = false;
            mBatchOnThread.remove();
            printDebug("applyBatch end ");
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        printDebug("bulkInsert uri:" + uri);
        // The base implementation inserts the values one by one through insert, outside any
        // transaction, so each row sends its own notification.
        return super.bulkInsert(uri, values);
    }

    /**
     * A set keeps one entry per distinct URI, so fifty timeline inserts and two draft updates give
     * two notifications; URIs that differ only by an appended id count as different.
     */
    private void notifyApplyBatchContentResolverChange(ArrayList<ContentProviderOperation> operations) {
        Set<Uri> uriSet = Sets.newHashSet();

        for (ContentProviderOperation operation : operations) {
            uriSet.add(operation.getUri());
        }

        for (Uri uri : uriSet) {
            notifyContentResolverChange(uri, true);
        }
    }

    private void notifyContentResolverChange(Uri uri, boolean mIsBatchOperate) {
        // Notifies unless this thread is inside applyBatch; passing true forces the call through,
        // which is how a batch sends its notifications after success.
        if (!Boolean.TRUE.equals(mBatchOnThread.get()) || mIsBatchOperate) {
            printDebug("notifyContentResolverChange mIsBatchOperating " + mIsBatchOperating + " uri:" + uri);
            // false requests no sync to the network, and the null observer means no registered
            // observer is left out.
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    // Debug output is disabled.
    private void printDebug(String log) {
    }
}
