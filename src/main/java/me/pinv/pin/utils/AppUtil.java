package me.pinv.pin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import me.pinv.pin.app.C;
import me.pinv.pin.support.log.Logger;

/**
 * Device, package and small conversion helpers.
 */
public class AppUtil {

    /**
     * Converts dp to pixels for the context's display, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the manifest versionName, or "" when the package info can't be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * Returns the manifest versionCode, or 0 when the package info can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("AppUtil getPackageInfo ", e);
            return null;
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The platform API level as a string, e.g. "19".
     */
    public static String getAndroidVersionCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Name of the process this code runs in: looked up among the running app processes by pid,
     * then the application's declared process name, then the package name.
     */
    public static String getCurrProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid && !TextUtils.isEmpty(info.processName)) {
                        return info.processName;
                    }
                }
            }
        }
        if (context.getApplicationInfo() != null
                && !TextUtils.isEmpty(context.getApplicationInfo().processName)) {
            return context.getApplicationInfo().processName;
        }
        return context.getPackageName();
    }

    /**
     * Looks up a drawable of this app by resource name, e.g. "ic_loading_05". Returns fallbackResId
     * when no drawable has that name.
     */
    public static int getImage(String drawableName, int fallbackResId) {
        Context context = C.get();
        if (context == null || TextUtils.isEmpty(drawableName)) {
            return fallbackResId;
        }
        int resId = context.getResources().getIdentifier(drawableName, "drawable",
                context.getPackageName());
        return resId != 0 ? resId : fallbackResId;
    }

    /**
     * Inflates gzip-compressed bytes.
     */
    public static byte[] unGZIP(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            gzip.close();
        }
        return out.toByteArray();
    }

    /**
     * Parses a decimal int, giving 0 for null, empty or malformed text.
     */
    public static int parseString(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
