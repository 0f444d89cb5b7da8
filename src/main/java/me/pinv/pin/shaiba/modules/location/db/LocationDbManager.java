/*
 * Copies the SQLite file bundled as the raw resource R.raw.city into the app's data directory the
 * first time it is needed, then opens it. The public openDatabase builds the target path and
 * passes it to the private overload, which copies into a ".tmp" file and then renames it, so a
 * complete copy is the only thing that ever appears under the final name. Later calls find the
 * file and just open it. The last handle opened is kept in the database field for closeDatabase.
 * An IOException during the copy or the rename is logged, and null is returned.
 */
package me.pinv.pin.shaiba.modules.location.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.prilatia.wuyue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.pinv.pin.support.log.Logger;

/**
 * Function: android 数据库操作, 首次打开时把raw下的数据库文件拷贝到应用数据目录下
 */
public class LocationDbManager {

    private final String TAG = getClass().getSimpleName();
    /**
     * 本地数据库所在目录/data/data/包名
     */
    public static final String DB_PATH = "/data" + Environment.getDataDirectory()
            .getAbsolutePath() + "/"
            + "com.prilatia.wuyue";

    public static final String PACKAGE_NAME="com.prilatia.wuyue";


    /**
     * 本地数据库文件名
     */
    public static final String DB_NAME = "city_cn.s3db";
    /**
     * Number of bytes moved per read in copyDbFile.
     */
    private final int BUFFER_SIZE = 1024;
    /**
     * The handle from the most recent open; closeDatabase closes this one.
     */
    private SQLiteDatabase database;
    private Context context;
    private File file = null;

    public LocationDbManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        // When the data directory is "/data", this gives
        // "/data/data/com.prilatia.wuyue/city_cn.s3db".
        String path = DB_PATH + "/" + DB_NAME;
        database = openDatabase(path);
        return database;
    }

    private SQLiteDatabase openDatabase(String p_file) {
        SQLiteDatabase opened = null;
        try {
            file = new File(p_file);
            // Copies only when the file is missing; an existing file is reused as it is, even if
            // the raw resource has since changed.
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // 创建db文件
                File tmp = new File(p_file + ".tmp");
                tmp.createNewFile();
                // Writing to the temp file first means an interrupted copy leaves only the ".tmp"
                // file; the next call still finds no final file and copies again.
                copyDbFile(tmp.getPath());
                if (!tmp.renameTo(file)) {
                    // The IOException is caught below, so the caller gets null; LocationActivity
                    // then shows an empty list.
                    throw new IOException("rename " + tmp.getPath() + " failed");
                }

            }
            database = SQLiteDatabase.openOrCreateDatabase(p_file, null);
            opened = database;
        } catch (IOException e) {
            printDebug("exception " + e.toString());
        }

        return opened;
    }

    private void copyDbFile(String dbfile) throws IOException {
        printDebug("copyDbFile dbfile:" + dbfile);

        InputStream iStream = null;
        FileOutputStream fos = null;
        try {
            iStream = context.getResources().openRawResource(R.raw.city);
            fos = new FileOutputStream(dbfile);
            byte[] buffer = new byte[BUFFER_SIZE];

            int count;
            // read returns -1 at end of stream, so the loop stops on any count that is not
            // positive.
            while ((count = iStream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                fos.flush();
            }
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (fos != null) {
                fos.close();
            }

        }

    }

    /**
     * LocationActivity closes the handle it gets back itself and does not call this.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    private void printDebug(String msg) {
        Logger.d(TAG+" "+msg);
    }
}
