package com.cyleto.maxtouch.capture;

import android.view.View;

import com.zeroapp.maxtouch.R;

/**
 * Switches between rectangle and free marking.
 */
public final class ScreenCaptureManager$12 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$12(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.rectMode = !manager.rectMode;
        manager.markSizeView.setIsMarkRect(manager.rectMode);
        manager.markTypeButton.setText(manager.rectMode ? R.string.capture_type_rect : R.string.capture_type_free);
    }
}
