package com.cyleto.maxtouch.longscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.norlerex.bigbang.service.FloatWindowsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The consent screen in front of FloatWindowsService: what it passes on, and that it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class LongScreenCaptureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noCaptureServiceYet() {
        ReflectionHelpers.setStaticField(FloatWindowsService.class, "instance", null);
    }

    private ActivityController<LongScreenCaptureActivity> consent(int resultCode) {
        Intent request = new Intent(app, LongScreenCaptureActivity.class)
                .putExtra("left", 10).putExtra("top", 20).putExtra("right", 110).putExtra("bottom", 220)
                .putExtra("type", -1).putExtra("markedArea", new Rect(10, 20, 110, 220)).putExtra("cutStatus", 4);
        ActivityController<LongScreenCaptureActivity> controller =
                Robolectric.buildActivity(LongScreenCaptureActivity.class, request).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(ask, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    @Test
    public void refusedConsentBringsTheButtonBackAndLeaves() {
        ActivityController<LongScreenCaptureActivity> controller = consent(Activity.RESULT_CANCELED);
        assertTrue(controller.get().isFinishing());
        boolean visible = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!"StartCaptureBroadcastReceiver".equals(sent.getAction()));
            visible |= "VIEW_TO_VISIBLE".equals(sent.getAction());
        }
        assertTrue(visible);
    }

    @Test
    public void consentSendsTheAreaAndTheCallersExtras() {
        ActivityController<LongScreenCaptureActivity> controller = consent(Activity.RESULT_OK);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent request = null;
        for (Intent i : sent) {
            if ("StartCaptureBroadcastReceiver".equals(i.getAction())) {
                request = i;
            }
        }
        assertEquals(110, request.getIntExtra("right", 0));
        assertEquals(220, request.getIntExtra("bottom", 0));
        assertEquals(4, request.getIntExtra("cutStatus", 0));
        assertEquals(new Rect(10, 20, 110, 220), request.getParcelableExtra("markedArea"));
        assertTrue(controller.get().isFinishing());
    }
}
