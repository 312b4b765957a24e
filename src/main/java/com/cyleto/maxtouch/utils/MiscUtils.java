package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 通用工具
 */

public final class MiscUtils {

    /**
     * Always ends with "/" so callers can append names directly.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString() + "/";
    public static final String sdcardPath = File.separator + "sdcard" + File.separator;

    private static Toast toast = null;

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null, not the text "null", for a null input.
     */
    public static String toJson2(Object obj) {
        Gson gson = null;
        String jsonString = null;
        if (obj != null) {
            gson = new Gson();
            jsonString = gson.toJson(obj);
        }
        return jsonString;
    }

    /**
     * One Toast is reused, so repeated calls replace the text instead of queuing. It keeps the
     * first context passed.
     */
    public static void showToast(Context mCtx, String text) {
        if (toast == null) {
            toast = Toast.makeText(mCtx, text, Toast.LENGTH_LONG);
        }
        toast.setText(text);
        toast.show();
    }

}
