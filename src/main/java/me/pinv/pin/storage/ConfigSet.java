/*
 * Reads and writes single typed values, plus string lists, in the app's default SharedPreferences.
 * Every public accessor resolves the file through getConfig(Context), so all keys share one file
 * whether the caller passes a Context or the method takes one from C.get(). Each setter opens an
 * editor, puts one entry and calls apply, which updates the in-memory copy at once and writes to
 * disk in the background without reporting failure. Getters return the caller's default when the
 * key is absent. String lists pass through listToString and stringToList, which store them as JSON
 * array text.
 */
package me.pinv.pin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.app.collections.Lists;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Config Set
 */
public class ConfigSet {

    private static SharedPreferences getConfig(Context context, Class clazz) {
        return context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /**
     * Every public method reaches storage here, so keys from all callers share the default file; a
     * key stored as one type and read as another makes the typed getter throw ClassCastException.
     */
    private static SharedPreferences getConfig(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * set Boolean
     *
     * @param key
     * @param b
     */
    public static void setBoolean(String key, boolean b) {
        // Overloads without a Context take theirs from C.get(); apart from that they match the
        // Context-taking overloads further down.
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, b);
        // apply returns before the disk write, but a getter called right after already sees the
        // new value.
        editor.apply();
    }

    /**
     * get Boolean
     *
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getBoolean(String key, boolean defValue) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        return sp.getBoolean(key, defValue);
    }

    /**
     * set String list
     *
     * @param key
     * @param list
     */
    public static void setListString(String key, List<String> list) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        // A null list is stored as an empty string, which getListString later reads back as null,
        // not as an empty list.
        editor.putString(key, listToString(list));
        editor.apply();
    }

    /**
     * get String list
     *
     * @param key
     * @return
     */
    public static List<String> getListString(String key) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        String value = sp.getString(key, null);
        // Round trip example: a list of "a" and "b" is stored as the text ["a","b"] and parsed
        // back into a new list holding both; an empty list is stored as [] and comes back empty,
        // while a missing key gives null.
        return stringToList(value);
    }

    /**
     * set String
     *
     * @param key
     * @param value
     */
    public static void setString(String key, String value) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * get String
     *
     * @param key
     * @param defValue
     * @return
     */
    public static String getString(String key, String defValue) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        return sp.getString(key, defValue);
    }

    /**
     * get String
     *
     * @param key
     * @return
     */
    public static String getString(String key) {
        // Shorthand that returns null when the key is absent.
        return getString(key, null);
    }

    /**
     * set Int
     *
     * @param key
     * @param value
     */
    public static void setInt(String key, int value) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * get Int
     *
     * @param key
     * @param defValue
     * @return
     */
    public static int getInt(String key, int defValue) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        return sp.getInt(key, defValue);
    }

    /**
     * set long
     *
     * @param key
     * @param value
     */
    public static void setLong(String key, long value) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        // Kept apart from setInt: a value saved here keeps the long type and must be read back
        // with getLong.
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * get long
     *
     * @param key
     * @param defValue
     * @return
     */
    public static long getLong(String key, long defValue) {
        Context context = C.get();
        SharedPreferences sp = getConfig(context);
        return sp.getLong(key, defValue);
    }

    /**
     * set Boolean
     *
     * @param key
     * @param b
     */
    public static void setBoolean(Context context, String key, boolean b) {
        // Same write as setBoolean(String, boolean), but with the Context supplied by the caller
        // instead of C.get().
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, b);
        editor.apply();
    }

    /**
     * get Boolean
     *
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = getConfig(context);
        return sp.getBoolean(key, defValue);
    }

    /**
     * set String
     *
     * @param key
     * @param value
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * get String
     *
     * @param key
     * @param defValue
     * @return
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = getConfig(context);
        return sp.getString(key, defValue);
    }

    /**
     * set Int
     *
     * @param key
     * @param value
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * get Int
     *
     * @param key
     * @param defValue
     * @return
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = getConfig(context);
        return sp.getInt(key, defValue);
    }

    /**
     * set long
     *
     * @param key
     * @param value
     */
    public static void setLong(Context context, String key, long value) {
        SharedPreferences sp = getConfig(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * get long
     *
     * @param key
     * @param defValue
     * @return
     */
    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = getConfig(context);
        return sp.getLong(key, defValue);
    }

    /**
     * list -> String
     *
     * @param list
     * @return
     */
    private static String listToString(List<String> list) {
        // Null becomes an empty string rather than "[]"; stringToList maps the empty string to
        // null and "[]" to an empty list, so the two stay distinct.
        if (list == null) {
            return "";
        }

        final JSONArray jsonArray = new JSONArray();
        for (String item : list) {
            jsonArray.put(item);
        }

        // JSONArray.toString escapes each item, so strings containing commas or quotes survive the
        // round trip.
        return jsonArray.toString();
    }

    /**
     * string -> list
     *
     * @param data
     * @return
     */
    private static List<String> stringToList(String data) {
        // Covers both a missing key (null) and a value written from a null list (empty string).
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        List<String> recentlyTagList;
        try {
            recentlyTagList = Lists.newArrayList();
            // Text that is not a JSON array makes this constructor throw, which lands in the catch
            // below.
            final JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString also accepts non-string elements and converts them to text, so a
                // stored 5 comes back as "5".
                recentlyTagList.add(jsonArray.getString(i));
            }
        } catch (final JSONException e) {
            // Any parse failure yields null, never a partly filled list.
            recentlyTagList = null;
        }

        return recentlyTagList;
    }
}
