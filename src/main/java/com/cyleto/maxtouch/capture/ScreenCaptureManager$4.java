package com.cyleto.maxtouch.capture;

import android.view.View;

import com.zeroapp.maxtouch.R;

/**
 * Shape menu: round.
 */
public final class ScreenCaptureManager$4 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$4(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.selectShape(2, R.mipmap.screen_round);
    }
}
