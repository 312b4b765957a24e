package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.cyleto.maxtouch.StartApp;
import com.cyleto.maxtouch.dialog.PermissionWarningDialog2;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.utils.LockScreen;
import com.kyleduo.switchbutton.SwitchButton;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The permission wizard's switches, the overlay service, home when all are on, the warning. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void overlaySwitchAsksTheSystemThenStartsTheServiceOnceAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        SwitchButton overlay = screen.findViewById(R.id.floating_permisstion_switch);
        assertFalse(overlay.isChecked());
        assertFalse(screen.findViewById(R.id.jump_btn).isEnabled());

        overlay.performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getAction().equals("com.cyleto.maxtouch.remove_window"));

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(overlay.isChecked());
        assertTrue(screen.findViewById(R.id.jump_btn).isEnabled());
        boolean started = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started |= ArcherTouchService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);
    }

    @Test
    public void theOtherThreeSwitchesOpenTheirSystemScreens() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        screen.findViewById(R.id.access_permisstion_switch).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        screen.findViewById(R.id.notifi_permisstion_switch).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.lock_screen_switch).performClick();
        Intent admin = shadowOf(screen).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(LockScreen.class.getName(),
                ((ComponentName) admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN)).getClassName());
    }

    @Test
    public void allFourGrantedGoesHome() {
        StartApp.grantPermissions(RuntimeEnvironment.getApplication());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertTrue(((SwitchButton) screen.findViewById(R.id.lock_screen_switch)).isChecked());
        assertTrue(((SwitchButton) screen.findViewById(R.id.notifi_permisstion_switch)).isChecked());
        assertEquals(HomePageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingToHomeWithSomeOffShowsTheWarningThatCountsThem() {
        ShadowSettings.setCanDrawOverlays(true);
        Intent fromHome = new Intent().putExtra("fromHomePage", true);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, fromHome).setup();
        PermissionActivity screen = controller.get();
        screen.onBackPressed();
        PermissionWarningDialog2 warning = (PermissionWarningDialog2) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // overlay is on; accessibility, notification access and device admin are not
        assertTrue(warning.contentText.getText().toString().contains("3"));
        warning.findViewById(R.id.ok_tv).performClick();
        assertTrue(screen.isFinishing());
    }
}
