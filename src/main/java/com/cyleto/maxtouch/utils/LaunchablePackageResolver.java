/*
 * Returns the given package name only when it has a launch intent, differs from the last accepted
 * name, and contains none of the listed system UI, input method, launcher, installer, search or
 * settings substrings; otherwise it returns null. The last accepted name lives in a static field,
 * so asking again for the same package yields null until a different package has been accepted.
 */
package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.content.Intent;

public final class LaunchablePackageResolver {
    /**
     * Holds the last package accepted by resolveLaunchablePackage; it starts empty.
     */
    private static String lastPackage = "";

    public static String resolveLaunchablePackage(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (!packageName.equals(lastPackage) && packageName != null && !packageName.contains("systemui") && !packageName.contains("inputmethod") && !packageName.contains("com.google.android.googlequicksearchbox") && !packageName.contains("com.android.packageinstaller") && !packageName.contains("com.google.android.packageinstaller") && !packageName.contains("launcher") && launchIntent != null && !packageName.contains("com.android.settings")) {
            lastPackage = packageName;
        } else {
            packageName = null;
        }
        return packageName;
    }
}
