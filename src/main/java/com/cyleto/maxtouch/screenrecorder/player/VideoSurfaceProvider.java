package com.cyleto.maxtouch.screenrecorder.player;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * Provides the view and the surface holder the video is drawn on.
 */
public interface VideoSurfaceProvider {
    /**
     * The view is resized to fit the video; the holder receives the frames.
     */
    View getView();

    SurfaceHolder getSurfaceHolder();
}
