package com.cyleto.maxtouch.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyleto.maxtouch.activity.RequestPeemissionActivity;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.service.keepalivenotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boot start, the screen off/on receiver and the keep-alive notification listener. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void bootStartsTheOverlayService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
            // the Application's own idle-time services
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ArcherTouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenOffOpensTheOnePixelScreenAndScreenOnClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent onePixel = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPeemissionActivity.class.getName(), onePixel.getComponent().getClassName());

        RequestPeemissionActivity screen = Robolectric.buildActivity(RequestPeemissionActivity.class, onePixel).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keepAliveListenerIsLeftEnabledAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName listener = new ComponentName(app, keepalivenotificationService.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(listener));
        Robolectric.buildService(keepalivenotificationService.class).create().get();
    }
}
