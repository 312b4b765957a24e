package com.cyleto.maxtouch.capture;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back key on the overlay closes it.
 */
public final class ScreenCaptureManager$1 implements View.OnKeyListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$1(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                manager.dismiss();
            }
            return true;
        }
        return false;
    }
}
