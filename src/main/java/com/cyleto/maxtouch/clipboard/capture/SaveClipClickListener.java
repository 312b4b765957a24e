/*
 * Saves the current text to the clip database as a new text-only clip, stamped with the current
 * time in milliseconds.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;

public final class SaveClipClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public SaveClipClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        ClipBean bean = new ClipBean();
        bean.setImage(false);
        // Uses the same text priority as search: a non-empty BigBang selection while the wrapper
        // is visible, else the whole field. An empty field still saves an empty clip.
        if (window.bigBangWrapper.getVisibility() == View.VISIBLE) {
            if (!"".equals(window.bigBangWrapper.getSelectText())) {
                bean.setText(window.bigBangWrapper.getSelectText());
            } else {
                bean.setText(window.ocrText.getText().toString());
            }

        }
        else {
            bean.setText(window.ocrText.getText().toString());
        }
        bean.setTime(System.currentTimeMillis());
        ClipDbManager.getInstance().save(bean);
    }
}
