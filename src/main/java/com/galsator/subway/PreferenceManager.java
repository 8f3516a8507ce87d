/*
 * Reads and writes single values in the one private preferences file named below. Each method
 * takes a Context only to reach that file, so any Context of the app works. Each setter writes at
 * once on the calling thread.
 */
package com.galsator.subway;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to one preferences file; a missing key reads as false, 0 or null.
 */
public class PreferenceManager {
    /**
     * Changing this name points every getter at a new, empty file, so all stored values would read
     * as their defaults.
     */
    private static final String PREF_NAME = "subway_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit() writes to disk before it returns, so the next get sees the value; its boolean
        // result is not checked.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void removeKey(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }
}
