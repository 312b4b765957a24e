/*
 * Forwards a click straight to the static TouchAccessibilityService.performAction, ignoring both
 * the clicked view and the stored window.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

import com.cyleto.maxtouch.service.TouchAccessibilityService;

public final class ServiceClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public ServiceClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        TouchAccessibilityService.performAction();
    }
}
