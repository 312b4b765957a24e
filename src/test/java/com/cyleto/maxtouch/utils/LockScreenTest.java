package com.cyleto.maxtouch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-key lock asks for device admin once, then locks the screen. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Test
    public void asksForDeviceAdminFirstAndThenLocksTheScreen() {
        Context app = RuntimeEnvironment.getApplication();
        LockScreen.Controller first = Robolectric.buildActivity(LockScreen.Controller.class).create().get();
        Intent request = shadowOf(first).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(LockScreen.class.getName(), admin.getClassName());
        assertTrue(first.isFinishing());
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(keyguard.isKeyguardLocked());

        // The user grants it.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        LockScreen.Controller second = Robolectric.buildActivity(LockScreen.Controller.class).create().get();
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(second.isFinishing());
    }
}
