package com.norlerex.bigbang.util;

import android.content.Context;
import android.content.SharedPreferences;

/** All its forms read and write one preferences file, so a key is read where it is written. */
public class LangPrefUtil {

    public static final String PREF_NAME = "bigbang_pref";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getPref(Context context, String key) {
        return getString(context, key);
    }

    public static String getPrefValue(Context context, String key) {
        return getString(context, key);
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPref(Context context, String key, String value) {
        save(context, key, value);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** A flag that is on until it is set to false. */
    public static boolean getFlag(Context context, String key) {
        return getBoolean(context, key, true);
    }
}
