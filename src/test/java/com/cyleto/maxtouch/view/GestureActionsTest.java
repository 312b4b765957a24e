package com.cyleto.maxtouch.view;

import static com.cyleto.maxtouch.view.OverlayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.cyleto.maxtouch.service.ArcherTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureActionsTest {

    @Test
    public void probe() throws Exception {
        finishGuides();
        ArcherTouchService service = startOverlay();
        TouchFloatView b = app().leftPanel;
        System.out.println("PROBE attached=" + b.isAttachedToWindow() + " lp=" + b.layoutParams + " w=" + b.getWidth());
    }
}
