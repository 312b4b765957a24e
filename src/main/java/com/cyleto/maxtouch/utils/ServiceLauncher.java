package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/** Opens the system settings screens where the user turns on the app's services. */
public class ServiceLauncher {

    /** PermissionActivity has already opened the notification listener settings before this call. */
    public static void requestNotificationAccess(Context context) {
    }

    public static void requestAccessibility(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context) {
        requestAccessibility(context);
    }
}
