/*
 * Groups a MediaProjection and its VirtualDisplay, which LongScreenCaptureActivity releases on
 * destroy, beside static projection manager, permission intent and counter fields shared across
 * the process.
 */
package com.cyleto.maxtouch.longscreen;

import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

public final class ScreenCaptureHolder {
    MediaProjection mediaProjection;
    VirtualDisplay virtualDisplay;

    public static MediaProjectionManager projectionManager = null;
    public static Intent projectionIntent = null;
    public static int counter = 0;
}
