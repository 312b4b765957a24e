package com.cyleto.maxtouch.view;

import static com.cyleto.maxtouch.view.OverlayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.cyleto.maxtouch.activity.EditAppListActivity;
import com.cyleto.maxtouch.activity.HomePageActivity;
import com.cyleto.maxtouch.screenrecorder.mp4togif.GifProgressDialog;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.norlerex.bigbang.clipboard.bean.CopyViewBean;
import com.zeroapp.maxtouch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The overlay service and its broadcasts, hidden apps, the recorder stop button. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    @After
    public void stopButtons() {
        stopOverlay();
    }

    private static boolean sent(String action) {
        List<Intent> intents = shadowOf(app()).getBroadcastIntents();
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void touchStop(FloatStopButton stop, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.offsetLocation(-stop.getmParams().x, -stop.getmParams().y);
        stop.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theServiceAddsItsWindowsAndASecondButtonThatWorks() throws Exception {
        finishGuides();
        startOverlay();
        assertTrue(app().leftPanel.isAttachedToWindow());
        assertNotNull(window(ExpandFloatMenuView.class));
        assertNotNull(window(GifProgressDialog.class));
        assertEquals(View.GONE, window(FloatStopButton.class).getVisibility());

        // Both edges: the second button comes on the right, and takes gestures too.
        app().sendBroadcast(new Intent("com.cyleto.maxtouch.change.floating.mode").putExtra("floatmode", 402));
        ShadowLooper.idleMainLooper();
        TouchFloatView second = app().rightPanel;
        waitForWorker(second);
        assertTrue(second.isAttachedToWindow());
        tap(second, second.layoutParams.x + 21, second.layoutParams.y + 21);
        pass(second, 400);
        assertEquals(HomePageActivity.class.getName(), nextActivity());
    }

    @Test
    public void removeWindowClearsTheCopyPanelOnTheButtonsThread() throws Exception {
        finishGuides();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        onWorker(button, () -> {
            button.popupView.setVisibility(View.VISIBLE);
            button.copyItems.add(new CopyViewBean("text", new Rect(0, 0, 10, 10), false));
        });
        app().sendBroadcast(new Intent("com.cyleto.maxtouch.remove_window"));
        ShadowLooper.idleMainLooper();
        onWorker(button, () -> { });
        assertEquals(View.GONE, button.popupView.getVisibility());
        assertTrue(button.copyItems.isEmpty());
    }

    @Test
    public void theButtonHidesWhileAnAppOfTheHiddenListIsInFront() throws Exception {
        finishGuides();
        TouchAccessibilityService accessibility = enableAccessibility();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        EditAppListActivity apps = Robolectric.buildActivity(EditAppListActivity.class).setup().get();
        ((ListView) apps.findViewById(R.id.editAppListView)).performItemClick(null, 0, 0);
        List<String> hidden = SettingsStore.getHiddenList(app());
        ShadowLooper.idleMainLooper();

        for (String front : new String[] {hidden.get(hidden.size() - 1), "com.example.shown"}) {
            AccessibilityEvent shown = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            shown.setPackageName(front);
            accessibility.onAccessibilityEvent(shown);
            ShadowLooper.idleMainLooper();
            onWorker(button, () -> { });
            assertEquals(front.endsWith("shown") ? View.VISIBLE : View.GONE, button.hideView.getVisibility());
        }
    }

    @Test
    public void theStopButtonShowsForARecordingStopsItOnATapAndSnapsToAnEdge() throws Exception {
        finishGuides();
        startOverlay();
        FloatStopButton stop = window(FloatStopButton.class);
        app().sendBroadcast(new Intent("com.cyleto.maxtouch.change_to_recorder_stop"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, stop.getVisibility());

        // A drag moves it and, on release, it slides to the nearest edge without stopping.
        int width = DisplayUtils.getScreenWidth(app());
        float y = stop.getmParams().y + 10;
        touchStop(stop, MotionEvent.ACTION_DOWN, 10, y);
        touchStop(stop, MotionEvent.ACTION_MOVE, width / 2f + 40, y);
        touchStop(stop, MotionEvent.ACTION_UP, width / 2f + 40, y);
        settle();
        assertEquals(width, stop.getmParams().x);
        assertEquals(View.VISIBLE, stop.getVisibility());

        touchStop(stop, MotionEvent.ACTION_DOWN, width - 10, y);
        touchStop(stop, MotionEvent.ACTION_UP, width - 10, y);
        assertTrue(sent("cyleto.maxtouch.screenrecorder.action.STOP"));
        assertEquals(View.GONE, stop.getVisibility());
    }
}
