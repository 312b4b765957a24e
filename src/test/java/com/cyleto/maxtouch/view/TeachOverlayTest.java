package com.cyleto.maxtouch.view;

import static com.cyleto.maxtouch.view.OverlayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyleto.maxtouch.activity.HomePageActivity;
import com.cyleto.maxtouch.manager.TeachOverlay;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The first-run tutorial walks through back, down, long press and up on the button. */
@RunWith(RobolectricTestRunner.class)
public class TeachOverlayTest {

    @After
    public void stopButtons() {
        stopOverlay();
    }

    private static View teachWindow() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.isAttachedToWindow() && v.findViewById(R.id.show_teach) != null) {
                return v;
            }
        }
        return null;
    }

    private static boolean shows(int image) {
        View window = teachWindow();
        if (window == null) {
            return false;
        }
        ImageView view = window.findViewById(R.id.show_teach);
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == image;
    }

    private static boolean done(String key) {
        return SettingsStore.isGuideShown(app(), key);
    }

    @Test
    public void eachGuidedGestureMarksItsStepAndShowsTheNext() throws Exception {
        ReflectionHelpers.setStaticField(TeachOverlay.class, "instance", null);
        startOverlay();
        TouchFloatView button = app().leftPanel;

        // Only the guided gesture counts: a swipe down before the back step does nothing.
        swipe(button, 0, 80);
        pass(button, 700);
        assertFalse(done("KEY_DO_DOWN"));
        assertNull(teachWindow());

        swipe(button, 100, 0);
        passUntil(button, () -> done("KEY_DO_BACK") && shows(R.mipmap.teach_down));

        swipe(button, 0, 80);
        passUntil(button, () -> done("KEY_DO_DOWN") && shows(R.mipmap.teach_long));

        pass(button, 320); // past the button's double-tap window
        float x = button.layoutParams.x + 21;
        float y = button.layoutParams.y + 21;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        pass(button, 700);
        touch(button, MotionEvent.ACTION_UP, x, y);
        passUntil(button, () -> done("KEY_DO_PRESS") && shows(R.mipmap.teach_home));
        assertEquals(HomePageActivity.class.getName(), nextActivity());

        swipe(button, 0, -80);
        passUntil(button, () -> done("KEY_DO_UP") && teachWindow() == null);
    }

    @Test
    public void homeKeyShowsStepZeroAndSkipEndsTheGuide() throws Exception {
        ReflectionHelpers.setStaticField(TeachOverlay.class, "instance", null);
        startOverlay();
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertTrue(shows(R.mipmap.teach_back));
        ImageView skip = teachWindow().findViewById(R.id.skip_all);
        assertTrue(skip.getDrawable().getIntrinsicWidth() > 0);
        skip.performClick();
        assertTrue(done("KEY_DO_BACK") && done("KEY_DO_UP"));
        assertNull(teachWindow());
    }
}

