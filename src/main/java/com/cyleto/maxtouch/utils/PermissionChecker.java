package com.cyleto.maxtouch.utils;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cyleto.maxtouch.service.TouchAccessibilityService;

import java.lang.reflect.Method;

/**
 * 判断权限
 */
public final class PermissionChecker {

    private static boolean permissionRequested = false;

    private static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * 获取窗口类型
     */
    public static int getOverlayWindowType() {
        // From O on, only TYPE_APPLICATION_OVERLAY may be used for app overlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
    }


    /**
     * 获取读写权限
     */
    public static boolean requestStoragePermission(Activity activity) {
        // True means already granted. False means both storage permissions were requested with
        // request code 1. An exception leaves the result true.
        boolean granted = true;
        try {
            // Only WRITE_EXTERNAL_STORAGE is tested.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 1);
                granted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return granted;
    }


    /**
     * 无障碍服务启动检测
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        return isServiceEnabled(context, TouchAccessibilityService.class);
    }

    /**
     * The global switch must be 1 and the service must appear in the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list.
     */
    private static boolean isServiceEnabled(Context context, Class<?> serviceClass) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }
        // A missing setting leaves 0 and counts as disabled.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String componentName = splitter.next();
                    // Matched by substring on both the package name and the class's simple name,
                    // not by exact component.
                    if (componentName.contains(context.getPackageName()) && componentName.contains(serviceClass.getSimpleName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取弹窗类型
     */
    public static int getAlertWindowType() {

        int type;
        // Below O the system error window type is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        return type;
    }


    /**
     * 悬浮窗权限
     */
    public static boolean canDrawOverlays(final Context context) {

        // On API 26 exactly, the overlay app-op is read through reflection; any failure counts as
        // not allowed. Below M, overlays are granted at install.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                Object mgr = context.getSystemService(Context.APP_OPS_SERVICE);
                if (mgr == null) return false;
                Method method = mgr.getClass().getMethod("checkOp", int.class, int.class, String.class);
                if (method == null) return false;
                // Outside an incoming binder call, Binder.getCallingUid returns this app's own
                // uid.
                return ((Integer) method.invoke(mgr, 24/*AppOpsManager.OP_SYSTEM_ALERT_WINDOW*/, Binder.getCallingUid(), context.getPackageName())) == 0/*AppOpsManager.MODE_ALLOWED*/;
            } catch (Exception ignore) {
                return false;
            }

        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
    }

    public static int getToastWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same choice as getOverlayWindowType except that O and later return the raw value
            // 2037.
            return 2037;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
    }


    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        // The value is a colon-separated list of flattened component names. Any component of this
        // package counts as enabled.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName supervisor = new ComponentName(context, LockScreen.class);
        return policy.isAdminActive(supervisor);
    }

    public static boolean isFullyEnabled(Context context) {
        // All four must hold. Evaluation stops at the first false.
        return canDrawOverlays(context) && isServiceEnabled(context, TouchAccessibilityService.class) && isNotificationListenerEnabled(context) && isDeviceAdminActive(context);
    }

    public static boolean hasOverlayAndAccessibility(Context context) {
        return canDrawOverlays(context) && isAccessibilityServiceEnabled(context);
    }



    /**
     * 验证悬浮窗权限
     */

    public static boolean canDrawOverlaysCompat(final Context context) {

        // Differs from canDrawOverlays on API 26 only in also accepting result 1.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                Object mgr = context.getSystemService(Context.APP_OPS_SERVICE);
                if (mgr == null) return false;
                Method method = mgr.getClass().getMethod("checkOp", int.class, int.class, String.class);
                if (method == null) return false;
                int result = (Integer) method.invoke(mgr, 24/*AppOpsManager.OP_SYSTEM_ALERT_WINDOW*/, Binder.getCallingUid(), context.getPackageName());
                // Here 1 is treated as allowed as well, not only 0.
                return result == 0/*AppOpsManager.MODE_ALLOWED*/ || result == 1/*AppOpsManager.MODE_IGNORED*/;
            } catch (Exception ignore) {
                return false;
            }

        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
    }
}
