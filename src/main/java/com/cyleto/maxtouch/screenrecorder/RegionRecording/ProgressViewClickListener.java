package com.cyleto.maxtouch.screenrecorder.RegionRecording;

import android.view.View;

/** A click on the conversion spinner is taken and does nothing, so it cannot reach the app below. */
final class ProgressViewClickListener implements View.OnClickListener {
    private final FloatingProgressWindow window;

    ProgressViewClickListener(FloatingProgressWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
    }
}
