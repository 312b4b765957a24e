package com.cyleto.maxtouch.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zeroapp.maxtouch.R;

/**
 * Device admin receiver. Its component is what Controller asks the user to activate before lockNow
 * can be used.
 */
public class LockScreen extends DeviceAdminReceiver {

    /**
     * One-shot activity that either asks for device admin or locks the screen, then finishes in
     * onCreate either way.
     */
    public static class Controller extends Activity {

        private DevicePolicyManager policyManager;
        private boolean adminActive;

        private ComponentName adminComponent;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(Controller.this, LockScreen.class);

            adminActive = policyManager.isAdminActive(adminComponent);
            // Without active admin, lockNow throws a SecurityException, so the system grant screen
            // is opened instead. The screen is not locked on this launch.
            if (!adminActive) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.text_onekey_lock));
                startActivity(intent);
            } else {

                final KeyguardManager km = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
                final KeyguardManager.KeyguardLock kl = km.newKeyguardLock(getPackageName());

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // Below API level 14 nothing is locked.
                if (currentapiVersion >= 14) {

                    // The keyguard is disabled only around lockNow and re-enabled right after.
                    // Both calls are skipped when no lock object is returned.
                    if (kl != null) {
                        kl.disableKeyguard(); // 解锁系统锁屏
                    }

                    policyManager.lockNow();

                    if (kl != null) {
                        kl.reenableKeyguard(); // 重新启用系统键盘锁
                    }
                }
            }
            // Reached in both branches, so no screen of this activity stays behind.
            finish();
        }
    }
}
