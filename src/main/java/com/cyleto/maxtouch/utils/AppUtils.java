package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * app探测
 */

public final class AppUtils {

    /**
     * Root app folder on external storage; externalStorageDir already ends with "/".
     */
    public static final String appDir = MiscUtils.externalStorageDir + "HiTouch";

    /**
     * Returns the package's display label, or null if the package is not installed.
     */
    public static String getAppName(Context context, String pName) {
        PackageManager mPackageManager = context.getPackageManager();
        ApplicationInfo mApplicationInfo;
        try {
            mApplicationInfo = mPackageManager.getApplicationInfo(pName,
                    PackageManager.GET_META_DATA);
            return mPackageManager.getApplicationLabel(mApplicationInfo)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据包名启动app
     */
    public static void launchApp(String packageName, Context context) {
        // 得到PackageManager对象
        PackageManager packageManager = context.getPackageManager();
        // Null when the package is not installed or has no launcher activity; then nothing is
        // started.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because context may not be an Activity. CLEAR_TASK restarts the
            // target's task.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(launchIntent);
        }
    }

}
