package me.pinv.pin.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

/**
 * Push helpers. (me.pinv.pin.modules.products.taobao.Utils is a different class.)
 */
public class Utils {

    /**
     * Whether the push service reported a successful bind (set in onBind, cleared in onUnbind).
     */
    private static final String PREF_BIND_FLAG = "push_bind_flag";

    /**
     * The application meta-data value of the manifest entry named key, e.g. "api_key"; null when
     * it is missing.
     */
    public static String getMetaValue(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                return value != null ? String.valueOf(value) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("push.Utils getMetaValue " + key, e);
        }
        return null;
    }

    public static void setBind(Context context, boolean flag) {
        ConfigSet.setBoolean(context, PREF_BIND_FLAG, flag);
    }
}
