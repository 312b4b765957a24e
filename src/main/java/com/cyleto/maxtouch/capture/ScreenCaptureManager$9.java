package com.cyleto.maxtouch.capture;

import android.view.View;

/**
 * Fans the shape buttons out, or back in.
 */
public final class ScreenCaptureManager$9 implements View.OnClickListener {
    final ScreenCaptureManager manager;

    public ScreenCaptureManager$9(ScreenCaptureManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        if (manager.shapeMenuExpanded) {
            manager.collapseShapeMenu();
        } else {
            manager.expandShapeMenu();
        }
    }
}
