/*
 * A settings hub screen whose rows each open a more specific settings screen. initLayout sets the
 * layout and initTitle registers this activity as the click listener on its rows. onClick then
 * turns the tapped row's id into an explicit Intent for the matching screen. Some targets use a
 * right-to-left slide, and onBackPressed plays the reverse slide when this screen closes.
 */
package com.cyleto.maxtouch.activity;

import android.content.Intent;
import android.view.View;

import com.norlerex.bigbang.clipboard.activity.ClipboardSettingActivity;
import com.norlerex.bigbang.screencopy.ScreenSettingActivity;
import com.cyleto.maxtouch.activity.settings.SettingFloatingIconActivity;
import com.cyleto.maxtouch.activity.settings.SettingScreenRecorderActivity;
import com.zeroapp.maxtouch.R;

public class TotalSettingActivity extends BaseActivity {
    @Override
    public final void initTitle() {
        // findViewById only finds these rows once initLayout has set activity_total_setting as the
        // content view, so the layout must be in place before this runs.
        findViewById(R.id.floating_rl).setOnClickListener(this);
        findViewById(R.id.gesture_rl).setOnClickListener(this);
        findViewById(R.id.screenshot_rl).setOnClickListener(this);
        findViewById(R.id.recorder_rl).setOnClickListener(this);
        findViewById(R.id.clipboard_rl).setOnClickListener(this);
        findViewById(R.id.lang_rl).setOnClickListener(this);
        findViewById(R.id.search_engines_rl).setOnClickListener(this);
        findViewById(R.id.download_cattle_rl).setOnClickListener(this);
        findViewById(R.id.download_cattle2_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one target screen; ids with no case fall through to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.floating_rl:
                startActivity(new Intent(TotalSettingActivity.this, SettingFloatingIconActivity.class));
                break;
            case R.id.gesture_rl:
                startActivity(new Intent(TotalSettingActivity.this, CustomOperationActivity.class));
                break;
            case R.id.screenshot_rl:
                startActivity(new Intent(TotalSettingActivity.this, ScreenSettingActivity.class));
                break;
            case R.id.lang_rl:
                startActivity(new Intent(TotalSettingActivity.this, LanActivity.class));
                // overridePendingTransition applies to the transition just started, so it has to
                // follow startActivity directly.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.clipboard_rl:
                startActivity(new Intent(TotalSettingActivity.this, ClipboardSettingActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.recorder_rl:
                startActivity(new Intent(TotalSettingActivity.this, SettingScreenRecorderActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.search_engines_rl:
                startActivity(new Intent(TotalSettingActivity.this, SearchSettingActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initViews() {

    }

    @Override
    public final void bindListeners() {

    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_total_setting);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing transition uses the mirrored slide (in
        // from the left, out to the right) of the one used when opening.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
