package com.cyleto.maxtouch.capture;

import android.view.View;

import com.zeroapp.maxtouch.R;

/**
 * Shape menu: square.
 */
public final class ScreenCaptureManager$3 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$3(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.selectShape(1, R.mipmap.screen_square);
    }
}
