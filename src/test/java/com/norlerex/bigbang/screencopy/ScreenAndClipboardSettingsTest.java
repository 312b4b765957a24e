package com.norlerex.bigbang.screencopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.norlerex.bigbang.clipboard.activity.ClipboardSettingActivity;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screenshot and clipboard settings write the keys the rest of the code reads. */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndClipboardSettingsTest {

    @Test
    public void longScreenshotAutoScrollIsSavedUnderAutoScreenWindow() {
        ScreenSettingActivity screen = Robolectric.buildActivity(ScreenSettingActivity.class).setup().get();
        SwitchButton auto = screen.findViewById(R.id.auto_screen_sb);
        assertEquals(true, auto.isChecked());
        screen.findViewById(R.id.auto_screen_rl).performClick();
        assertFalse(LangPrefUtil.getBoolean(screen, "AUTO_SCREEN_WINDOW", true));
        assertEquals(screen.getString(R.string.shocking_disable),
                ((TextView) screen.findViewById(R.id.auto_screen_describe_tv)).getText().toString());
    }

    @Test
    public void clipsKeptIsSavedUnderClipboardSize() {
        ClipboardSettingActivity screen = Robolectric.buildActivity(ClipboardSettingActivity.class).setup().get();
        assertEquals("50", ((TextView) screen.findViewById(R.id.clipboard_size_tv)).getText().toString());
        screen.findViewById(R.id.clipboard_size_rl).performClick();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        sizes.getListView().performItemClick(null, 0, 0);
        assertEquals(20, LangPrefUtil.getInt(screen, "CLIPBOARD_SIZE", 50));
        assertEquals("20", ((TextView) screen.findViewById(R.id.clipboard_size_tv)).getText().toString());
    }
}
