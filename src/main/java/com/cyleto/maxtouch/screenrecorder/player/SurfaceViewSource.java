/*
 * Adapts a SurfaceView to VideoSurfaceProvider: the view itself is used for layout, and its holder
 * is used for drawing and surface callbacks. The holder is fetched from the view on each call.
 */
package com.cyleto.maxtouch.screenrecorder.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Provides the holder of a SurfaceView.
 */
public final class SurfaceViewSource implements VideoSurfaceProvider {
    private SurfaceView surfaceView;

    public SurfaceViewSource(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public final View getView() {
        return surfaceView;
    }

    @Override
    public final SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }
}
