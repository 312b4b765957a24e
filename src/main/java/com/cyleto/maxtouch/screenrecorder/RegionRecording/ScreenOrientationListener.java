package com.cyleto.maxtouch.screenrecorder.RegionRecording;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

/** Tells the floating recorder controller when the screen turns. Registers itself. */
public final class ScreenOrientationListener implements DisplayManager.DisplayListener {
    private final Context context;
    private int rotation;

    public ScreenOrientationListener(Context context) {
        this.context = context.getApplicationContext();
        rotation = currentRotation();
        DisplayManager dm = (DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE);
        dm.registerDisplayListener(this, null);
    }

    private int currentRotation() {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    @Override
    public void onDisplayChanged(int displayId) {
        if (displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        int now = currentRotation();
        if (now != rotation) {
            rotation = now;
            FloatingProgressWindow.getInstance(context).onRotationChanged();
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
