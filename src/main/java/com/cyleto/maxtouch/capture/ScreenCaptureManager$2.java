package com.cyleto.maxtouch.capture;

import android.view.View;

import com.zeroapp.maxtouch.R;

/**
 * Shape menu: free drawing.
 */
public final class ScreenCaptureManager$2 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$2(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.selectShape(0, R.mipmap.screen_any);
    }
}
