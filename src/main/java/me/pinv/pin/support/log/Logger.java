package me.pinv.pin.support.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.pinv.pin.app.C;

/**
 * App-wide log helper. Every line goes to logcat under one tag. When output to text is enabled
 * (the "assist mode" toggled on the about screen), each line is also appended to a log file in
 * the app's own files dir, so a user can hand it over.
 */
public class Logger {

    private static final String TAG = "pin";

    private static final String LOG_FILE_NAME = "pin_log.txt";

    private static volatile boolean sOutputToText = false;

    private static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static void v(String msg) {
        Log.v(TAG, msg);
        writeToText("V", msg, null);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        writeToText("D", msg, null);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        writeToText("I", msg, null);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
        writeToText("W", msg, null);
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
        writeToText("W", msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        writeToText("E", msg, null);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
        writeToText("E", msg, tr);
    }

    public static boolean isEnableOutputToText() {
        return sOutputToText;
    }

    /**
     * Turns appending to the log file on or off. The flag lives only as long as the process.
     */
    public static void setOutputToTextEnable(boolean enable) {
        sOutputToText = enable;
    }

    /**
     * Appends one line (and the stack trace, if any) to the log file. Does nothing while output to
     * text is off or before the app context is set. Write errors are only reported to logcat.
     */
    private static synchronized void writeToText(String level, String msg, Throwable tr) {
        if (!sOutputToText) {
            return;
        }
        File file = getLogFile();
        if (file == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file, true));
            writer.println(sDateFormat.format(new Date()) + " " + level + "/" + TAG + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(writer);
            }
        } catch (IOException e) {
            Log.w(TAG, "Logger writeToText failed " + e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    private static File getLogFile() {
        Context context = C.get();
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, LOG_FILE_NAME);
    }
}
