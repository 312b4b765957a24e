package com.cyleto.maxtouch.capture;

import android.view.View;

/**
 * Captures the whole screen.
 */
public final class ScreenCaptureManager$7 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$7(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.captureFullScreen();
    }
}
