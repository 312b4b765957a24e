// Stand-in for the commonjar library's context-free settings store (not served), over
// SharedPreferences of ContextHolder.context.
package com.shang.commonjar.contentProvider;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    static SharedPreferences prefs() {
        return ContextHolder.context.getSharedPreferences("commonjar_settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }
}
