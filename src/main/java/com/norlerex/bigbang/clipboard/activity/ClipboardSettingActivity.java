package com.norlerex.bigbang.clipboard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cyleto.maxtouch.activity.BaseActivity;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.zeroapp.maxtouch.R;

/**
 * Clipboard settings: how many clips the history keeps (CLIPBOARD_SIZE, default 50; the
 * clipboard panel trims clip.db down to it).
 */
public class ClipboardSettingActivity extends BaseActivity {
    static final int[] SIZES = {20, 50, 100, 200};
    private TextView sizeTv;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_clipboard_setting);
    }

    @Override
    public void initTitle() {
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.clipboard);
        sizeTv = (TextView) findViewById(R.id.clipboard_size_tv);
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.clipboard_size_rl).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        sizeTv.setText(String.valueOf(LangPrefUtil.getInt(this, "CLIPBOARD_SIZE", 50)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.clipboard_size_rl) {
            return;
        }
        int current = LangPrefUtil.getInt(this, "CLIPBOARD_SIZE", 50);
        String[] labels = new String[SIZES.length];
        int checked = -1;
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = String.valueOf(SIZES[i]);
            if (SIZES[i] == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.clipboard_size)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LangPrefUtil.putInt(ClipboardSettingActivity.this, "CLIPBOARD_SIZE", SIZES[which]);
                        sizeTv.setText(String.valueOf(SIZES[which]));
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
