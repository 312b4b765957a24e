package com.cyleto.maxtouch.capture;

import android.view.View;

import com.zeroapp.maxtouch.R;

/**
 * Shape menu: pentagram.
 */
public final class ScreenCaptureManager$5 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$5(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.selectShape(3, R.mipmap.screen_pentagram);
    }
}
