package com.cyleto.maxtouch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cyleto.maxtouch.activity.settings.SettingFloatingIconActivity;
import com.cyleto.maxtouch.activity.settings.SettingScreenRecorderActivity;
import com.norlerex.bigbang.clipboard.activity.ClipboardSettingActivity;
import com.norlerex.bigbang.screencopy.ScreenSettingActivity;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings hub opens each settings screen. */
@RunWith(RobolectricTestRunner.class)
public class TotalSettingActivityTest {

    @Test
    public void eachRowOpensItsScreen() {
        TotalSettingActivity hub = Robolectric.buildActivity(TotalSettingActivity.class).setup().get();
        int[] rows = {R.id.floating_rl, R.id.gesture_rl, R.id.screenshot_rl, R.id.recorder_rl,
                R.id.clipboard_rl, R.id.lang_rl, R.id.search_engines_rl};
        Class<?>[] screens = {SettingFloatingIconActivity.class, CustomOperationActivity.class,
                ScreenSettingActivity.class, SettingScreenRecorderActivity.class,
                ClipboardSettingActivity.class, LanActivity.class, SearchSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
            // each screen opens on its own
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class)).setup();
        }
    }
}
