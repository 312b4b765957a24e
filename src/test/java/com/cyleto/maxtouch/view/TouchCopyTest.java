package com.cyleto.maxtouch.view;

import static com.cyleto.maxtouch.view.OverlayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.longscreen.LongScreenCaptureActivity;
import com.norlerex.bigbang.component.activity.screen.CaptureResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.WindowTreeStandIn;

/** Hold the button and drag a pointer: onto a text (the text opens) or a drawn rectangle (captured). */
@RunWith(RobolectricTestRunner.class)
public class TouchCopyTest {

    @After
    public void stopButtons() {
        stopOverlay();
    }

    /** 200 ms into the press the button has the screen's nodes collected: waits for that work. */
    private static void collectNodes(TouchFloatView button) throws Exception {
        pass(button, 200);
        TouchAccessibilityService.getInstance().collectTask.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void restingOnATextNodeAndReleasingOpensTheTextResult() throws Exception {
        finishGuides();
        TouchAccessibilityService accessibility = enableAccessibility();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(screen);
        TextView text = new TextView(screen);
        text.setText("Copy me");
        content.addView(text, new FrameLayout.LayoutParams(200, 60));
        screen.setContentView(content);
        ShadowLooper.idleMainLooper();
        startOverlay();
        shadowOf(accessibility).setRootInActiveWindow(WindowTreeStandIn.rootOfCurrentWindows());
        int[] at = new int[2];
        text.getLocationOnScreen(at);

        final TouchFloatView button = app().leftPanel;
        touch(button, MotionEvent.ACTION_DOWN, button.layoutParams.x + 21, button.layoutParams.y + 21);
        collectNodes(button);
        // The pointer is drawn 50 dp left of and 70 dp above the finger.
        float x = at[0] + 100 + 50;
        float y = at[1] + 30 + 70;
        touch(button, MotionEvent.ACTION_MOVE, x, y);
        pass(button, 600);
        touch(button, MotionEvent.ACTION_UP, x, y);
        pass(button, 100);

        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals(CaptureResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Copy me", result.getStringExtra("text"));
    }

    @Test
    public void restingOnEmptyScreenStartsARectangleThatIsCaptured() throws Exception {
        finishGuides();
        enableAccessibility();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        touch(button, MotionEvent.ACTION_DOWN, button.layoutParams.x + 21, button.layoutParams.y + 21);
        collectNodes(button);
        touch(button, MotionEvent.ACTION_MOVE, 150, 200);
        touch(button, MotionEvent.ACTION_MOVE, 151, 201);
        pass(button, 900);
        touch(button, MotionEvent.ACTION_MOVE, 250, 330);
        touch(button, MotionEvent.ACTION_UP, 250, 330);
        pass(button, 100);

        Intent capture = shadowOf(app()).getNextStartedActivity();
        assertEquals(LongScreenCaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(5, capture.getIntExtra("type", 0));
        assertEquals(100, capture.getIntExtra("left", 0));
        assertEquals(130, capture.getIntExtra("top", 0));
        assertEquals(200, capture.getIntExtra("right", 0));
        assertEquals(260, capture.getIntExtra("bottom", 0));
    }
}
