/*
 * Shows short toasts using the application instance from ArcherTouchApplication.getInstance() as
 * context: either a fixed string resource for capture errors or text supplied by the caller.
 */
package com.cyleto.maxtouch.utils;

import android.widget.Toast;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.zeroapp.maxtouch.R;

public final class ToastUtils {
    public static void showCaptureError() {
        Toast.makeText(ArcherTouchApplication.getInstance(), R.string.can_not_capture_under_5_0, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String res) {
        Toast.makeText(ArcherTouchApplication.getInstance(), res, Toast.LENGTH_SHORT).show();
    }
}
