package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取app版本号
 */

public final class PackageVersion {

    /**
     * Returns "" when the package cannot be found.
     */
    public static String getVersionName(Context context, String pkgName) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
