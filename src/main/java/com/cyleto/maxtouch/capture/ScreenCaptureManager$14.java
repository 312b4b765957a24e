package com.cyleto.maxtouch.capture;

import android.view.View;

/**
 * Captures the whole screen.
 */
public final class ScreenCaptureManager$14 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$14(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.captureFullScreen();
    }
}
