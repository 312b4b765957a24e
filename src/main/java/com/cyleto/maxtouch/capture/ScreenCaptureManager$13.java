package com.cyleto.maxtouch.capture;

import android.graphics.Rect;

import com.norlerex.bigbang.view.MarkSizeView;

/**
 * A marked rectangle or path starts the capture.
 */
public final class ScreenCaptureManager$13 implements MarkSizeView.MarkSizeListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$13(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRectMarked(Rect rect) {
        manager.captureRect = new Rect(rect);
        manager.onMarked();
    }

    @Override
    public void onPathMarked(MarkSizeView.GraphicPath path) {
        manager.selection = path;
        manager.onMarked();
    }

    @Override
    public void onMarkStarted() {
        manager.hideTips();
    }

    @Override
    public void onMarkReset() {
        manager.hideTips();
    }
}
