package com.cyleto.maxtouch.capture;

import android.view.View;

import com.zeroapp.maxtouch.R;

/**
 * Marks by a free path.
 */
public final class ScreenCaptureManager$10 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$10(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.markSizeView.setIsMarkRect(false);
        manager.rectCopyButton.setImageResource(R.mipmap.ic_any);
    }
}
