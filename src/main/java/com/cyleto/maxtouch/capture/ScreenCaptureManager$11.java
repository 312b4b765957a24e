package com.cyleto.maxtouch.capture;

import android.view.View;

import com.zeroapp.maxtouch.R;

/**
 * Marks by a rectangle.
 */
public final class ScreenCaptureManager$11 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$11(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.markSizeView.setIsMarkRect(true);
        manager.rectCopyButton.setImageResource(R.mipmap.ic_square);
    }
}
