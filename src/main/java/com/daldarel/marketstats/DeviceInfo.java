/*
 * Derives a device identifier by joining the telephony device ID, ANDROID_ID and build serial and
 * hashing the result with DigestUtil, with a byte-based hash as the fallback. It also has a helper
 * that makes sure a directory exists.
 */
package com.daldarel.marketstats;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class DeviceInfo {

    private static final String logTag = DeviceInfo.class.getSimpleName();

    public static final byte[] ivBytes ={
            0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
            0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08
    };

    public static String buildDeviceId(Context context) {
        // 需要READ_PHONE_STATE权限
        String deviceId = "";
        TelephonyManager telephonyManager = null;
        // Any exception here, such as a missing permission or no telephony service, leaves
        // deviceId as an empty string; a null return from getDeviceId is appended below as the
        // text "null".
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }

        // 设备的ANDROID_ID
        ContentResolver contentResolver = context.getContentResolver();
        // ANDROID_ID is read through Settings.System even though the key name comes from
        // Settings.Secure.
        String androidId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);

        String serialNumber = Build.SERIAL;

        StringBuilder deviceId_ = new StringBuilder();
        // The three parts are joined with no separator, so the hash input is just their
        // concatenation.
        deviceId_.append(deviceId).append(androidId).append(serialNumber);

        StringBuilder sb = new StringBuilder();
        sb.append("deviceId = ").append(deviceId)
                .append(" , ").append("androidId = ").append(androidId)
                .append(" , ").append("serialNumber = ").append(serialNumber);

        String result = "";
        // If hash throws, the UTF-8 bytes of the same text go to hashBytes instead; if UTF-8
        // encoding fails, an empty string is returned.
        try {
            result = DigestUtil.hash(deviceId_.toString());
        } catch (Exception e) {
            try {
                result = DigestUtil.hashBytes(deviceId_.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true only when the path ends up as a directory: an existing directory gives true, an
     * existing regular file false, a missing path the result of mkdirs, and null false.
     */
    public static boolean ensureDirectory(File file) {
        if (file == null)
            return false;
        boolean result = false;
        if (file.exists()) {
            result = file.isDirectory();
        } else {
            result = file.mkdirs();
        }
        return result;
    }
}
