/*
 * Screen recorder settings: save folder, video resolution, stop mode and whether the floating icon
 * shows. initTitle shows the stored folder and icon flag and builds the folder picker. initViews
 * fills the stop and resolution labels from SettingsStore. Row clicks open pickers, and the chosen
 * folder and switch state are written to the key_first_pan preferences. When started with the
 * addWindow extra, destroying this screen also stops FloatingProgressWindow.
 */
package com.cyleto.maxtouch.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlerex.bigbang.dialog.FolderPickerDialog;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.kyleduo.switchbutton.SwitchButton;
import com.cyleto.maxtouch.activity.BaseActivity;
import com.cyleto.maxtouch.dialog.ListPickerDialog;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.FloatingProgressWindow;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

import java.io.File;

public class SettingScreenRecorderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView pathTv;
    private FolderPickerDialog pathDialog;
    private TextView describeTv;
    private SwitchButton enableStopIconSwitch;
    TextView swipeUpTv;
    TextView stopTv;
    /**
     * Read only once, in initViews, to choose the stop label.
     */
    private int stopMode;
    /**
     * Taken from the launching intent in initTitle; onDestroy uses it to decide whether to stop
     * the progress window.
     */
    private boolean addWindow;

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_setting_screen_recorder);
    }

    @Override
    public final void initTitle() {
        pathTv = (TextView) findViewById(R.id.screen_path_tv);
        String recorderPath = SettingsStore.getRecorderPath(SettingScreenRecorderActivity.this);
        // A null or empty stored path shows the default ScreenRecord folder under appDir.
        if (TextUtils.isEmpty(recorderPath)) {
            pathTv.setText(AppUtils.appDir + File.separator + "ScreenRecord/");
        } else {
            pathTv.setText(recorderPath);
        }
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.setting_screen_recorder);
        swipeUpTv = (TextView) findViewById(R.id.swipe_up_tv);
        stopTv = (TextView) findViewById(R.id.recorder_stop_tv);
        // The picker starts from the same default folder the label shows when no path is stored.
        pathDialog = new FolderPickerDialog(this, R.style.dialog, AppUtils.appDir + File.separator + "ScreenRecord/");
        pathDialog.setOnPathSelectListener(new FolderPickerDialog.OnPathSelectListener() {
            @Override
            public void onPathSelected(String path) {
                pathTv.setText(path);
                Context context = SettingScreenRecorderActivity.this;
                if (context != null) {
                    SharedPreferences.Editor edit = context.getSharedPreferences("key_first_pan", Context.MODE_PRIVATE).edit();
                    // Saved with a trailing slash added, while the label shows the path as the
                    // picker returned it.
                    edit.putString("key_recorder_path", path + "/");
                    edit.commit();
                }
            }
        });
        boolean floatIconShow = SettingsStore.isFloatIconShown(SettingScreenRecorderActivity.this);
        describeTv = (TextView) findViewById(R.id.shocking_describe_tv);
        // The description and the switch both start from the same stored icon flag.
        describeTv.setText(floatIconShow ? R.string.enable : R.string.shocking_disable);
        enableStopIconSwitch = (SwitchButton) findViewById(R.id.enable_stopicon_sb);
        enableStopIconSwitch.setOnCheckedChangeListener(this);
        enableStopIconSwitch.setCheckedImmediately(floatIconShow);
        addWindow = getIntent().getBooleanExtra("addWindow",false);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void bindListeners() {
        findViewById(R.id.screen_recorder_resolution).setOnClickListener(this);
        findViewById(R.id.screen_recorder_path).setOnClickListener(this);
        findViewById(R.id.screen_recorder_stop_rl).setOnClickListener(this);
    }

    @Override
    public final void initViews() {
        stopMode = SettingsStore.getStopValue(SettingScreenRecorderActivity.this);
        // Stored stop values are -1 (none) and 0 (stop); any other value leaves the layout's text
        // in place.
        if (stopMode == -1) {
            stopTv.setText(R.string.recorder_none);
        } else if (stopMode == 0) {
            stopTv.setText(R.string.recorder_stop);
        }

        int resolution = SettingsStore.getResolution(SettingScreenRecorderActivity.this);
        // Resolution is a line count shown with a "p" suffix, for example 720 becomes "720p".
        swipeUpTv.setText(resolution + "p");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (SettingScreenRecorderActivity.this != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("key_first_pan", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("key_display_float_icon", isChecked);
            edit.commit();
        }
        describeTv.setText(isChecked ? R.string.enable : R.string.shocking_disable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_recorder_resolution:
                // Offers 480, 720 and 1080; the listener only updates the label with the chosen
                // value.
                final int[] array = new int[]{480, 720, 1080};
                ListPickerDialog dialog = new ListPickerDialog(SettingScreenRecorderActivity.this, array, 5);
                dialog.show();
                dialog.listener = new ListPickerDialog.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(String value) {
                        swipeUpTv.setText(value + "p");
                    }
                };
                break;
            case R.id.screen_recorder_path:
                // The picker opens only when requestStoragePermission returns true; otherwise the
                // permission result handler repeats this click.
                if (PermissionChecker.requestStoragePermission(SettingScreenRecorderActivity.this)) {
                    pathDialog.show();
                }
                break;
            case R.id.screen_recorder_stop_rl:
                // Stop choices are -1 and 0, and the listener compares the returned text against
                // "-1" and "0" to pick the label.
                final int[] stop = new int[]{-1, 0};
                ListPickerDialog stopModeDialog = new ListPickerDialog(SettingScreenRecorderActivity.this, stop, 6);
                stopModeDialog.show();
                stopModeDialog.listener = new ListPickerDialog.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(String value) {
                        if (value.equals("-1")) {
                            stopTv.setText(getString(R.string.recorder_none));
                        } else if (value.equals("0")) {
                            stopTv.setText(getString(R.string.recorder_stop));
                        }
                    }
                };
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress window only when this screen was opened with addWindow set.
        if(addWindow){
            FloatingProgressWindow.getInstance(getApplicationContext()).stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When every permission is granted, repeats the path row click so the storage check runs
        // again and the picker opens.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            findViewById(R.id.screen_recorder_path).performClick();
        }
    }
}
