/*
 * Edits the floating button's size, padding, transparency, side position and icon style, plus a
 * quick-start switch. initTitle caches the summary TextViews and initViews fills them from stored
 * settings. Row clicks open either a FloatSizeDialog with a seek bar or a ListPickerDialog, and
 * their callbacks update the labels. Seek bar changes are also saved and pushed at once to the
 * ArcherTouchApplication panels. Picking the customize style starts ImagePickerActivity, and
 * onActivityResult stores the chosen image on the last ThemeStyle in styleList.
 */
package com.cyleto.maxtouch.activity.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.activity.BaseActivity;
import com.cyleto.maxtouch.activity.EditAppListActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.dialog.FloatSizeDialog;
import com.cyleto.maxtouch.dialog.ListPickerDialog;
import com.cyleto.maxtouch.gif.ImagePickerActivity;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.maxtouch.utils.ThemeManager;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public class SettingFloatingIconActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView sizeTv;
    private TextView percentageTv;
    private TextView transparencyTv;
    private TextView positionTv;
    private TextView styleTv;
    /**
     * Loaded in initViews; refreshStyleText and onActivityResult both read it, so they rely on
     * initViews having run first.
     */
    private ArrayList<ThemeStyle> styleList;
    private SwitchButton quickStartSwitch;

    /**
     * Mode 3 lists positions from FloatSettings.getModeIds and mode 4 lists icon styles; any other
     * mode shows nothing.
     */
    private void showPositionOrStyleDialog(final int mode) {
        if (mode == 3) {
            ListPickerDialog dialog;
            int[] ids = FloatSettings.getModeIds();
            dialog = new ListPickerDialog(SettingFloatingIconActivity.this, ids, 3);
            dialog.show();
            // The listener only rewrites the position label with the chosen text.
            dialog.listener = new ListPickerDialog.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    positionTv.setText(value);
                }
            };
        } else if (mode == 4) {
            ListPickerDialog dialog = new ListPickerDialog(SettingFloatingIconActivity.this);
            dialog.listener = new ListPickerDialog.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    // The customize entry asks for a single image; request code 2005 is the one
                    // onActivityResult checks for.
                    if (value.equals(getString(R.string.style_customize))) {
                        Intent intent = new Intent(SettingFloatingIconActivity.this, ImagePickerActivity.class);
                        intent.putExtra("single_choice", true);
                        startActivityForResult(intent, 2005);
                    } else {
                        // Any other style is re-read from storage by refreshStyleText rather than
                        // taken from the chosen text.
                        refreshStyleText();
                    }
                }
            };
            dialog.show();
        }
    }

    // mode 0: icon size, 1: padding, 2: transparency
    private void showSeekBarDialog(final int mode) {
        FloatSizeDialog dialog = new FloatSizeDialog(SettingFloatingIconActivity.this, mode);
        dialog.listener = new FloatSizeDialog.OnSizeChangedListener() {
            @Override
            public void onValueChanged(int value) {
                if (SettingFloatingIconActivity.this != null) {
                    if (mode == 0) {
                        // Seek value is offset by 80, so value 20 gives size 1.0 and the label
                        // "100%", and value 0 gives 0.8.
                        float size = (value + 80) / 100f;
                        FloatSettings.setButtonSize(SettingFloatingIconActivity.this, size);
                        ArcherTouchApplication application = (ArcherTouchApplication) getBaseContext().getApplicationContext();
                        // Panel width is a 42dp base scaled by size, and the same width is applied
                        // to both the left and right panels.
                        int width = (int) (DisplayUtils.dpToPx(application.getResources(), 42) * size);
                        application.updatePanelPosition(application.leftPanel, width);
                        application.updatePanelPosition(application.rightPanel, width);
                        sizeTv.setText((value + 80) + "%");
                    } else if (mode == 1) {
                        // Seek value plus 10 gives a percentage, stored as a fraction: value 15
                        // gives padding 25, saved as 0.25 and shown as "25%".
                        float padding = 10 + value;
                        Context context = SettingFloatingIconActivity.this;
                        if (context != null) {
                            SharedPreferences.Editor edit = context.getSharedPreferences("pref_name_setting_padding", Context.MODE_PRIVATE).edit();
                            edit.putFloat("pref_name_setting_padding", padding / 100f);
                            edit.commit();
                        }
                        ((ArcherTouchApplication) getApplicationContext()).dimAlpha = padding / 100f;
                        // The broadcast lets receivers of this action reapply the new padding,
                        // which is saved before it is sent.
                        sendBroadcast(new Intent("com.cyleto.maxtouch.change.view.padding"));
                        percentageTv.setText((int) padding + "%");
                    } else if (mode == 2) {
                        // Same offset of 10: value 40 gives alpha 0.5 and the label "50%".
                        float alpha = (10 + value) / 100f;
                        FloatSettings.setButtonAlpha(SettingFloatingIconActivity.this, alpha);
                        ArcherTouchApplication application = (ArcherTouchApplication) getBaseContext().getApplicationContext();
                        // Only panels that exist and are attached to a window get the new alpha
                        // posted; a null or detached panel is skipped.
                        if (application.leftPanel != null && application.leftPanel.isAttachedToWindow()) {
                            application.leftPanel.postAlpha(alpha);
                        }
                        if (application.rightPanel != null && application.rightPanel.isAttachedToWindow()) {
                            application.rightPanel.postAlpha(alpha);
                        }
                        application.bubbleAlpha = alpha;
                        transparencyTv.setText((value + 10) + "%");
                    }
                }
            }
        };
        dialog.show();
    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_setting_floating_icon);
    }

    @Override
    public final void initTitle() {
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.setting_float_icon);
        sizeTv = (TextView) findViewById(R.id.size_tv);
        percentageTv = (TextView) findViewById(R.id.percentage_tv);
        transparencyTv = (TextView) findViewById(R.id.transparency_tv);
        positionTv = (TextView) findViewById(R.id.position_tv);
        styleTv = (TextView) findViewById(R.id.style_tv);
        quickStartSwitch = (SwitchButton) findViewById(R.id.quick_start_sb);
        quickStartSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void bindListeners() {
        // Only RelativeLayout children sitting directly under container_rl get this activity as
        // their click listener; nested rows and other view types get none.
        ViewGroup containerRl = (ViewGroup) findViewById(R.id.container_rl);
        for (int i = 0; i < containerRl.getChildCount(); i++) {
            if (containerRl.getChildAt(i) instanceof RelativeLayout) {
                containerRl.getChildAt(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public final void initViews() {
        float size = FloatSettings.getButtonSize(SettingFloatingIconActivity.this);
        // Size is stored as a fraction and shown rounded to a percent, so 1.0 shows "100%".
        sizeTv.setText(Math.round(size * 100) + "%");
        SettingsStore.loadPadding(SettingFloatingIconActivity.this);
        // The cast truncates rather than rounds, so a stored 0.255 shows "25%".
        int dy = (int) (SettingsStore.getPadding(SettingFloatingIconActivity.this) * 100);
        percentageTv.setText(dy + "%");
        float alpha = SettingsStore.getButtonAlpha(SettingFloatingIconActivity.this);
        transparencyTv.setText(Math.round(alpha * 100) + "%");
        int mode = SettingsStore.getSettingFloatMode(SettingFloatingIconActivity.this);
        int[] ids = FloatSettings.getModeIds();
        String[] strings = new String[]{
                getString(R.string.mode_left),
                getString(R.string.mode_right),
                getString(R.string.mode_left_right)
        };
        // Matches the stored mode against the first three ids, in the order left, right, both; if
        // none matches, the label keeps its layout text.
        for (int i = 0; i < 3; i++) {
            if (mode == ids[i]) {
                positionTv.setText(strings[i]);
            }
        }
        styleList = FloatSettings.getIconList();
        refreshStyleText();
        // Quick start reads as on when the key has never been written, and it uses the same file
        // and key that onCheckedChanged writes.
        boolean isChecked = true;
        if (SettingFloatingIconActivity.this != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("key_first_pan", Context.MODE_PRIVATE);
            isChecked = sharedPreferences.getBoolean("key_change_style", true);
        }
        quickStartSwitch.setCheckedImmediately(isChecked);
    }

    /**
     * Scans styleList for the stored icon: a Static icon is matched by id, a Gif icon by
     * staticPath, and a Customize icon matches any entry. Later matches overwrite earlier ones,
     * and no match leaves the label unchanged.
     */
    public final void refreshStyleText() {
        ThemeStyle iconStyle = FloatSettings.getFloatIcon(SettingFloatingIconActivity.this);
        for (int i = 0; i < styleList.size(); i++) {
            if ("-Static".equals(iconStyle.type) && iconStyle.id == styleList.get(i).id) {
                styleTv.setText(styleList.get(i).name + " " + styleList.get(i).type);
            } else if ("-Gif".equals(iconStyle.type) && iconStyle.staticPath.equals(styleList.get(i).staticPath)) {
                styleTv.setText(styleList.get(i).name + " " + styleList.get(i).type);
            } else if ("-Customize".equals(iconStyle.type)) {
                styleTv.setText(getString(R.string.style_customize));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2006 is the picker's success code; any other result leaves the style unchanged.
        if (requestCode == 2005 && resultCode == 2006) {
            List<String> stringList = (List<String>) data.getSerializableExtra("result_img_path_list");
            // Only the first returned path is used, which fits the single_choice request.
            String resultImgPath = stringList.get(0);
            // The last entry of styleList serves as the custom style slot, and the picked image is
            // written into it.
            ThemeStyle iconStyle = styleList.get(styleList.size() - 1);
            iconStyle.customPath = resultImgPath;
            // the button draws a custom style from staticPath, as My skins sets it
            iconStyle.staticPath = resultImgPath;
            FloatSettings.saveFloatIcon(SettingFloatingIconActivity.this, iconStyle);
            ((ArcherTouchApplication) getApplicationContext()).setSelectedItem(iconStyle);
            refreshStyleText();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists the switch as key_change_style in key_first_pan, which initViews reads back.
        if (SettingFloatingIconActivity.this != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("key_first_pan", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("key_change_style", isChecked);
            edit.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_size_rl:
                showSeekBarDialog(0);
                break;
            case R.id.position_rl:
                showPositionOrStyleDialog(3);
                break;
            case R.id.style_rl:
                // The style list opens whether or not storage permission is granted.
                // ThemeManager.init runs now when permission is already held, otherwise from
                // onRequestPermissionsResult once granted.
                if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SettingFloatingIconActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                } else {
                    ThemeManager.init();
                }
                showPositionOrStyleDialog(4);
                break;
            case R.id.transparency_rl:
                showSeekBarDialog(2);
                break;
            case R.id.hidden_list:
                Intent intent = new Intent(SettingFloatingIconActivity.this, EditAppListActivity.class);
                startActivity(intent);
                break;
            case R.id.percentage_rl:
                showSeekBarDialog(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the permission's current state instead of reading grantResults, and does so for
        // any request code.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            ThemeManager.init();
        }
    }
}
