package com.cyleto.maxtouch.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.kyleduo.switchbutton.SwitchButton;
import com.norlerex.bigbang.dialog.FolderPickerDialog;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Recorder resolution, save folder (folder picker), stop mode and stop icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenRecorderActivityTest {

    @Test
    public void choicesAreSavedWhereTheRecorderReadsThem() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingScreenRecorderActivity screen = Robolectric.buildActivity(SettingScreenRecorderActivity.class).setup().get();

        screen.findViewById(R.id.screen_recorder_resolution).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 2, 2);
        assertEquals(1080, SettingsStore.getResolution(screen));
        assertEquals("1080p", ((TextView) screen.findViewById(R.id.swipe_up_tv)).getText().toString());

        screen.findViewById(R.id.screen_recorder_stop_rl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
        assertEquals(-1, SettingsStore.getStopValue(screen));

        File recordDir = new File(AppUtils.appDir, "ScreenRecord");
        new File(recordDir, "clips").mkdirs();
        screen.findViewById(R.id.screen_recorder_path).performClick();
        FolderPickerDialog picker = (FolderPickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(recordDir.getAbsolutePath(), ((TextView) picker.findViewById(R.id.folder_path_tv)).getText().toString());
        ListView folders = picker.findViewById(R.id.folder_list);
        assertEquals("..", folders.getAdapter().getItem(0));
        assertEquals("clips", folders.getAdapter().getItem(1));
        folders.performItemClick(null, 1, 1);
        picker.findViewById(R.id.folder_ok_btn).performClick();
        String chosen = new File(recordDir, "clips").getAbsolutePath();
        assertEquals(chosen + "/", SettingsStore.getRecorderPath(screen));
        assertEquals(chosen, ((TextView) screen.findViewById(R.id.screen_path_tv)).getText().toString());

        ((SwitchButton) screen.findViewById(R.id.enable_stopicon_sb)).setChecked(false);
        assertTrue(!SettingsStore.isFloatIconShown(screen));
    }

    @Test
    public void deniedStorageIsNotRequestedAgain() {
        SettingScreenRecorderActivity screen = Robolectric.buildActivity(SettingScreenRecorderActivity.class).setup().get();
        screen.findViewById(R.id.screen_recorder_path).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(screen).getLastRequestedPermission());
    }
}
