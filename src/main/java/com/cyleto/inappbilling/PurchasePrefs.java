package com.cyleto.inappbilling;

import android.content.Context;
import android.content.SharedPreferences;

public final class PurchasePrefs {
    public static String removeAdKey = "purchase_remove_ad";
    private static SharedPreferences prefs;

    /**
     * Opens the "cyleto" preferences once (mode 0, private) and reuses them. apply() writes in
     * the background.
     */
    public static void setRemoveAdPurchased(boolean purchased, Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("cyleto", 0);
        }
        prefs.edit().putBoolean(removeAdKey, purchased).apply();
    }
}
