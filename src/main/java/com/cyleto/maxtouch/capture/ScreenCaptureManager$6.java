package com.cyleto.maxtouch.capture;

import android.view.View;

import com.zeroapp.maxtouch.R;

/**
 * Shape menu: heart.
 */
public final class ScreenCaptureManager$6 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$6(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.selectShape(4, R.mipmap.screen_heart);
    }
}
