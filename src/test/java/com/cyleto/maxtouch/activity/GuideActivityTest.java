package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feature guide's steps, skip-all and jump. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static final String[] KEYS = {"key_shot_1", "key_shot_2", "key_shot_3", "key_recorder_1",
            "key_recorder_2", "key_gesture_1", "key_gesture_2"};

    @Test
    public void stepsAreMarkedAndSkipAllSavesEveryKeyThenOpensPermissions() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the first launch plays the first step by itself, over the list
        assertTrue(SettingsStore.isGuideShown(guide, "key_shot_1"));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.lottieview_container).getVisibility());
        guide.onBackPressed();
        assertEquals(View.GONE, guide.findViewById(R.id.lottieview_container).getVisibility());

        guide.findViewById(R.id.recorder_l1).performClick();
        assertTrue(SettingsStore.isGuideShown(guide, "key_recorder_1"));
        assertFalse(SettingsStore.isGuideShown(guide, "key_gesture_1"));
        assertEquals(1, SettingsStore.getIntPref(guide, "guide"));

        guide.findViewById(R.id.skip_all_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_tv).performClick();
        for (String key : KEYS) {
            assertTrue(key, SettingsStore.isGuideShown(guide, key));
        }
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void jumpFromHomeOnlyClosesTheGuide() {
        Intent intent = new Intent().putExtra("guidefromHomePage", true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        assertEquals(View.GONE, guide.findViewById(R.id.skip_all_tv).getVisibility());
        guide.findViewById(R.id.jump_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
        assertFalse(SettingsStore.isGuideShown(guide, "key_gesture_2"));
    }

    @Test
    public void jumpAfterACancelledSkipAllMarksNoStep() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.skip_all_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
        guide.findViewById(R.id.jump_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
        assertFalse(SettingsStore.isGuideShown(guide, "key_gesture_2"));
        assertTrue(guide.isFinishing());
    }
}
