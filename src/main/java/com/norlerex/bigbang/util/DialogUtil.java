package com.norlerex.bigbang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.shang.commonjar.contentProvider.ContextHolder;

public class DialogUtil {

    public static void show(String text) {
        Toast.makeText(ContextHolder.context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Called with a service or application context, so a toast. */
    public static void showMessage(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** An alert with OK over the given activity. */
    public static void showAlert(String text, Context context) {
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }
}
