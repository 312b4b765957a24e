package com.cyleto.maxtouch.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public final class EasyPermissions {

    /**
     * 请求字符串
     */
    private static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };


    /**
     * 检测获取授权
     */
    public static boolean hasStoragePermissions(Context context, String... perms) {
        // Below Android M, permissions are granted at install time, so the method returns true
        // without checking.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // only the first two requested permissions are checked
            for (int i = 0; i < 2; i++) {
                boolean b = (android.support.v4.content.ContextCompat.checkSelfPermission(context, perms[i]) == PackageManager.PERMISSION_GRANTED);
                // Returns false on the first permission that is not granted.
                if (!b)
                    return false;
            }
        }
        return true;
    }


    /**
     * 获取权限结果回调
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
    }

}
