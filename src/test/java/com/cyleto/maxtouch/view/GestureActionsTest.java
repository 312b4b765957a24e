package com.cyleto.maxtouch.view;

import static com.cyleto.maxtouch.view.OverlayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.cyleto.maxtouch.activity.HomePageActivity;
import com.cyleto.maxtouch.activity.TotalSettingActivity;
import com.cyleto.maxtouch.clipboard.ClipboardWindow;
import com.cyleto.maxtouch.screenrecorder.RecordService;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorderActivity;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.utils.LockScreen;
import com.norlerex.bigbang.component.activity.screen.ScreenCaptureActivity;
import com.zeroapp.maxtouch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import standin.ScreenDevice;
import standin.ScreenDeviceShadows;

/** The gestures on the floating button run the actions set for them. */
@RunWith(RobolectricTestRunner.class)
public class GestureActionsTest {

    @After
    public void stopButtons() {
        stopOverlay();
    }

    @Test
    public void eachGestureRunsItsConfiguredAction() throws Exception {
        finishGuides();
        TouchAccessibilityService accessibility = enableAccessibility();
        startOverlay();
        TouchFloatView button = app().leftPanel;
        float x = button.layoutParams.x + 21;
        float y = button.layoutParams.y + 21;

        // Defaults: tap opens the app, double tap locks, up home, down notifications, out back.
        tap(button, x, y);
        pass(button, 400);
        assertEquals(HomePageActivity.class.getName(), nextActivity());

        // A double tap is two presses within 300 ms of event time.
        tap(button, x, y);
        tap(button, x, y);
        pass(button, 400);
        assertEquals(LockScreen.Controller.class.getName(), nextActivity());
        assertEquals(null, nextActivity());

        swipe(button, 0, -80);
        pass(button, 300);
        swipe(button, 0, 80);
        pass(button, 300);
        swipe(button, 100, 0);
        pass(button, 300);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(accessibility).getGlobalActionsPerformed());

        // Long press opens the expand menu (action 198) while the finger is down.
        pass(button, 320);
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        pass(button, 700);
        assertEquals(View.VISIBLE, window(ExpandFloatMenuView.class).getVisibility());
        touch(button, MotionEvent.ACTION_UP, x, y);
        pass(button, 300);
        assertEquals(null, nextActivity());
    }

    @Test
    public void globalActionsWithoutTheAccessibilityServiceAskForIt() throws Exception {
        finishGuides();
        startOverlay();
        TouchFloatView button = app().leftPanel;
        swipe(button, 0, -80);
        pass(button, 300);
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        assertEquals(RequestPermissionView.class.getName(), prompt.getComponent().getClassName());
        assertEquals(201, prompt.getIntExtra("gestureType", 0));
    }

    @Test
    @Config(shadows = {ScreenDeviceShadows.Projection.class, ScreenDeviceShadows.Recorder.class})
    public void recordingBySwipeWorksTwiceInARow() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordService recorder = Robolectric.setupService(RecordService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), RecordService.class), recorder.onBind(null));
        finishGuides();
        startOverlay();
        TouchFloatView button = app().leftPanel;
        app().iconResourceB = 207;
        for (int i = 0; i < 2; i++) {
            swipe(button, 0, -80);
            pass(button, 300);
            if (i == 0) {
                // The first time asks for the screen capture consent.
                Activity consent = Robolectric.buildActivity(RegionScreenRecorderActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
                shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent,
                        ScreenDevice.resultCode(), ScreenDevice.consent());
                ShadowLooper.idleMainLooper();
            }
            // The recorder's controller window: start, then stop.
            View start = inWindow(R.id.record_start);
            start.performClick();
            pass(button, 1000);
            assertTrue("recording " + i, recorder.recording);
            start.performClick();
            pass(button, 10);
            assertFalse("stopped " + i, recorder.recording);
        }
    }

    @Test
    public void otherActionIdsStartTheirScreens() throws Exception {
        finishGuides();
        TouchAccessibilityService accessibility = enableAccessibility();
        startOverlay();
        TouchFloatView button = app().leftPanel;
        List<Integer> ids = Arrays.asList(206, 207, 204, 208);
        String[] screens = {ScreenCaptureActivity.class.getName(), RegionScreenRecorderActivity.class.getName(), null, null};
        for (int i = 0; i < ids.size(); i++) {
            app().iconResourceB = ids.get(i);
            swipe(button, 0, -80);
            pass(button, 300);
            assertEquals("action " + ids.get(i), screens[i], nextActivity());
        }
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(accessibility).getGlobalActionsPerformed());
        assertFalse(ClipboardWindow.getInstance(app()).hidden);
        assertTrue(ClipboardWindow.getInstance(app()).rootView.isAttachedToWindow());

        // Settings (210) is not in the gesture list, but a tap runs any id it is given.
        app().widthResourceA = 210;
        tap(button, button.layoutParams.x + 21, button.layoutParams.y + 21);
        pass(button, 400);
        assertEquals(TotalSettingActivity.class.getName(), nextActivity());
    }
}
