package com.cyleto.maxtouch.capture;

import android.view.View;

/**
 * Close button of the overlay.
 */
public final class ScreenCaptureManager$8 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$8(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.dismiss();
    }
}
