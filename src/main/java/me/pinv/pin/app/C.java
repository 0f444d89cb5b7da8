package me.pinv.pin.app;

import android.content.Context;

import me.pinv.pin.storage.ConfigSet;

public class C {
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }

    public static String getPhone() {
        return ConfigSet.getString("phone", "");
    }

    public static String getUserId() {
        return ConfigSet.getString("userid", "");
    }
}
