package com.norlerex.bigbang.screencopy;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyleto.maxtouch.activity.BaseActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.zeroapp.maxtouch.R;

/**
 * Screenshot settings: whether the long screenshot scrolls by itself (AUTO_SCREEN_WINDOW, read by
 * the Application's START_LONG_SCREEN handler and LongScreenCutWindow).
 */
public class ScreenSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchButton autoSwitch;
    private TextView describeTv;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_screen_setting);
    }

    @Override
    public void initTitle() {
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.setting_screenshot);
        describeTv = (TextView) findViewById(R.id.auto_screen_describe_tv);
        autoSwitch = (SwitchButton) findViewById(R.id.auto_screen_sb);
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        autoSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.auto_screen_rl).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        boolean auto = LangPrefUtil.getBoolean(this, "AUTO_SCREEN_WINDOW", true);
        autoSwitch.setCheckedImmediately(auto);
        describeTv.setText(auto ? R.string.enable : R.string.shocking_disable);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LangPrefUtil.putBoolean(this, "AUTO_SCREEN_WINDOW", isChecked);
        describeTv.setText(isChecked ? R.string.enable : R.string.shocking_disable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auto_screen_rl) {
            autoSwitch.toggle();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
