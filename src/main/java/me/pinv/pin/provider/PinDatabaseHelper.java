/*
 * Opens the app's SQLite database and keeps its schema current. A new database gets all six tables
 * from the table classes' create statements, while an existing one is migrated step by step from
 * its stored version up to DB_VERSION. On the first open the framework calls either onCreate or
 * onUpgrade, not both. A column added in onUpgrade therefore reaches fresh installs only if the
 * matching create statement also contains it.
 */
package me.pinv.pin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.pinv.pin.provider.table.CardExchangeTable;
import me.pinv.pin.provider.table.DraftTable;
import me.pinv.pin.provider.table.NewsTable;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.provider.table.WatermarkerElementTable;
import me.pinv.pin.provider.table.WatermarkerTable;
import me.pinv.pin.support.log.Logger;

public class PinDatabaseHelper extends SQLiteOpenHelper{

    private static final String DB_NAME = "pin.db";
    /**
     * Raising this number is what makes the framework call onUpgrade with the stored old version,
     * so each schema change needs a new version and a matching branch in onUpgrade.
     */
    private static final int DB_VERSION = 6;

    private final String TAG = getClass().getSimpleName();

	public PinDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.e(TAG + " onCreate");
		
		db.execSQL(TimelineTable.getCreateSQL());
		
		db.execSQL(NewsTable.getCreateSQL());

	    db.execSQL(CardExchangeTable.getCreateSQL());

	    db.execSQL(DraftTable.getCreateSQL());

	    db.execSQL(WatermarkerTable.getCreateSQL());

	    db.execSQL(WatermarkerElementTable.getCreateSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.e(TAG + " onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // The branches are cumulative and run in order: a version 3 database skips this branch and
        // the next one, then applies the version 4, 5 and 6 steps.
        if (oldVersion < 2) {
            db.execSQL("alter table timeline add column wish_count  int default 0 ; ");
            
            db.execSQL("alter table timeline add column wish_data_string TEXT; ");
        }
        if (oldVersion < 3) {
            db.execSQL("alter table timeline add column expand_data_type  int default 0 ; ");
            db.execSQL("alter table timeline add column expand_data1  text ; ");
            db.execSQL("alter table timeline add column expand_data2 text ; ");
            db.execSQL("alter table timeline add column expand_data3 text ; ");
            db.execSQL("alter table timeline add column expand_data4 text ; ");
            db.execSQL("alter table timeline add column expand_data5 text ; ");
            db.execSQL("alter table timeline add column expand_data6 text ; ");
            db.execSQL("alter table timeline add column expand_data7 text ; ");
        }
        if (oldVersion < 4) {
            db.execSQL("alter table timeline add column simple_tags text ; ");
        }
        if (oldVersion < 5) {
            db.execSQL("alter table timeline add column recommand_user_name text ;");
            db.execSQL("alter table timeline add column exp_tag text ; ");
        }
        if (oldVersion < 6) {
            db.execSQL(WatermarkerTable.getCreateSQL());
            db.execSQL(WatermarkerElementTable.getCreateSQL());
        }
	}
}
