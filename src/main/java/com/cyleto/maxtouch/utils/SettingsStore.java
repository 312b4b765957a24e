/*
 * Reads and writes app settings spread over several SharedPreferences files: floating button
 * position, size, alpha, mode, resolution and recorder flag in "pref_name_setting_data"; guide and
 * first-launch flags in "pre_guide_data"; stop value, vibrator, hidden list, recorder path and
 * generic ints in "key_first_pan"; plus padding and default-preference booleans. Most getters
 * return a fixed default when context is null. Writes use commit, which stores synchronously. Two
 * Gson helpers turn JSON into GestureAction or a FloatItem list and return null when parsing
 * throws.
 */
package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyleto.maxtouch.bean.FloatItem;
import com.cyleto.maxtouch.pojo.GestureAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SettingsStore {
    /**
     * Writes the key read by getDefaultY; the key string must match there exactly, including the
     * capital Y.
     */
    public static void setDefaultY(Context context, int value) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("pref_name_setting_data", 0).edit();
            editor.putInt("key_flaot_default_Y", value);
            editor.commit();
        }
    }
    /**
     * Writes the key read by getDefaultX, which defaults to 0.
     */
    public static void setDefaultX(Context context, int value) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("pref_name_setting_data", 0).edit();
            editor.putInt("key_flaot_default_x", value);
            editor.commit();
        }
    }

    /**
     * Sets a guide key to true; isGuideShown reads the same file and key and defaults to false.
     */
    public static void setGuideShown(Context context, String key) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("pre_guide_data", 0).edit();
            editor.putBoolean(key, true);
            editor.commit();
        }
    }

    /**
     * With a context, returns the stored float defaulting to 1.0; without one, it falls back to
     * DisplayUtils.dpToPx for 42 dp.
     */
    public static float getButtonSize(Context context) {
        return context == null ? DisplayUtils.dpToPx(context, 42.0F) : context.getSharedPreferences("pref_name_setting_data", 0).getFloat("key_float_btn_size", 1.0F);
    }

    /**
     * The preference file and the key share the same name; the default is 0.3.
     */
    public static float getPadding(Context context) {
        return context != null ? context.getSharedPreferences("pref_name_setting_padding", 0).getFloat("pref_name_setting_padding", 0.3F) : 0.3F;
    }

    /**
     * Copies the stored padding value into the application's dimAlpha field; the application
     * context must be an ArcherTouchApplication or the cast throws ClassCastException.
     */
    public static void loadPadding(Context context) {
        ((com.cyleto.maxtouch.ArcherTouchApplication) context.getApplicationContext()).dimAlpha = getPadding(context);
    }

    public static boolean isFirstLaunch(Context context) {
        return context != null ? context.getSharedPreferences("pre_guide_data", 0).getBoolean("key_first_launch", true) : true;
    }

    public static int getFloatMode(Context context) {
        return context != null ? context.getSharedPreferences("pref_name_setting_data", 0).getInt("key_float_mode", 400) : 400;
    }

    /**
     * The TypeToken supplies the target type to Gson; any exception thrown while parsing is
     * printed and null is returned.
     */
    public static GestureAction parseFloatSettings(String mJson) {
        Type type = new TypeToken<GestureAction>() {
        }.getType();
        GestureAction appsList = null;
        try {
            appsList = new Gson().fromJson(mJson, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appsList;
    }

    /**
     * Reads a key separate from getFloatMode's, with the same default of 400.
     */
    public static int getSettingFloatMode(Context context) {
        return context != null ? context.getSharedPreferences("pref_name_setting_data", 0).getInt("key_setting_float_mode", 400) : 400;
    }

    public static float getButtonAlpha(Context context) {
        return context != null ? context.getSharedPreferences("pref_name_setting_data", 0).getFloat("key_float_btn_alpha", 0.5F) : 0.5F;
    }

    public static int getResolution(Context context) {
        return context != null ? context.getSharedPreferences("pref_name_setting_data", 0).getInt("key_resolution", 720) : 720;
    }

    public static boolean isGuideShown(Context context, String key) {
        return context != null ? context.getSharedPreferences("pre_guide_data", 0).getBoolean(key, false) : false;
    }

    public static void setFirstRecorderDone(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("pref_name_setting_data", 0).edit();
            editor.putBoolean("first_recorder", false);
            editor.commit();
        }
    }

    public static boolean isFirstRecorder(Context context) {
        return context != null ? context.getSharedPreferences("pref_name_setting_data", 0).getBoolean("first_recorder", true) : true;
    }

    /**
     * Without a stored value, returns three fifths of the screen height using integer division,
     * e.g. a height of 1920 gives 1920 / 5 * 3 = 1152; a null context gives half the height.
     */
    public static int getDefaultY(Context context) {
        return context == null ? DisplayUtils.getScreenHeight(context) / 2 : context.getSharedPreferences("pref_name_setting_data", 0).getInt("key_flaot_default_Y", DisplayUtils.getScreenHeight(context) / 5 * 3);
    }

    public static int getDefaultX(Context context) {
        return context != null ? context.getSharedPreferences("pref_name_setting_data", 0).getInt("key_flaot_default_x", 0) : 0;
    }

    /**
     * Maps ids 300 to 305 to gesture preference keys; any other id returns null.
     */
    public static String getGestureKey(int id) {
        String key = null;
        if (id == 300) {
            key = "key_gesture_click";
        } else if (id == 301) {
            key = "key_gesture_double_click";
        } else if (id == 302) {
            key = "key_gesture_long_click";
        } else if (id == 303) {
            key = "key_gesture_slide_up";
        } else if (id == 304) {
            key = "key_gesture_slide_down";
        } else if (id == 305) {
            key = "key_gesture_right";
        }
        return key;
    }

    /**
     * Writes into "key_first_pan" and returns commit's result, or false when no preferences object
     * is obtained.
     */
    public static boolean saveIntPref(Context context, String id, int value) {
        SharedPreferences preferences = context.getSharedPreferences("key_first_pan", 0);
        boolean success = false;
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt(id, value);
            success = edit.commit();
        }
        return success;
    }

    /**
     * Reads from the same file as saveIntPref, with 0 as the default.
     */
    public static int getIntPref(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences("key_first_pan", 0);
        return preferences == null ? 0 : preferences.getInt(id, 0);
    }

    /**
     * Writes to the default shared preferences rather than the named files, so none of the
     * named-file getters here see these values.
     */
    public static boolean saveBooleanPref(Context context, String id, boolean value) {
        boolean success = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(id, value);
            success = edit.commit();
        }
        return success;
    }

    public static int getStopValue(Context context) {
        return context != null ? context.getSharedPreferences("key_first_pan", 0).getInt("key_to_stop", 0) : 0;
    }

    public static boolean isVibratorOn(Context context) {
        return context != null ? context.getSharedPreferences("key_first_pan", 0).getBoolean("key_vibrator", true) : true;
    }

    /**
     * Defaults to false when the key is absent but returns true when context is null.
     */
    public static boolean isFirstApp(Context context) {
        return context == null ? true : context.getSharedPreferences("key_first_pan", 0).getBoolean("key_first_app", false);
    }

    /**
     * Joins the entries with a trailing space after each one, so [a, b] is stored as "a b "; a
     * null or empty list stores an empty string.
     */
    public static void saveHiddenList(Context context, List<String> hiddenList) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("key_first_pan", 0).edit();
            StringBuilder sb = new StringBuilder();
            if (hiddenList == null || hiddenList.size() == 0) {
                editor.putString("key_hidden_list", "");
            } else {
                for (int i = 0; i < hiddenList.size(); i++) {
                    sb.append(hiddenList.get(i) + " ");
                }
                editor.putString("key_hidden_list", sb.toString());
            }
            editor.commit();
        }
    }

    public static String getRecorderPath(Context context) {
        return context == null ? "" : context.getSharedPreferences("key_first_pan", 0).getString("key_recorder_path", "");
    }

    public static boolean isFloatIconShown(Context context) {
        return context != null ? context.getSharedPreferences("key_first_pan", 0).getBoolean("key_display_float_icon", true) : true;
    }

    /**
     * Splitting on a space drops trailing empty strings, so "a b " becomes [a, b]. Arrays.asList
     * returns a fixed-size list, so add or remove on the result throws
     * UnsupportedOperationException. A null context returns null.
     */
    public static List<String> getHiddenList(Context context) {
        List<String> list = null;
        if (context != null) {
            String str = context.getSharedPreferences("key_first_pan", 0).getString("key_hidden_list", "");
            String[] reList = str.split(" ");
            if (reList == null) {
                list = new ArrayList<String>();
            } else {
                list = Arrays.asList(reList);
            }
        }
        return list;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<FloatItem> type for Gson; parse
     * failures return null.
     */
    public static List<FloatItem> parseHiddenItemList(String mJson) {
        Type type = new TypeToken<List<FloatItem>>() {
        }.getType();
        List<FloatItem> appsList = null;
        try {
            appsList = new Gson().fromJson(mJson, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appsList;
    }
}
