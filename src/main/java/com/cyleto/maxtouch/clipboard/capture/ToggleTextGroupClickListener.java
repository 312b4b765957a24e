/*
 * Flips the text action group between visible and gone on each click. An INVISIBLE group counts as
 * not visible and becomes VISIBLE.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

public final class ToggleTextGroupClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public ToggleTextGroupClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (window.textGroup.getVisibility() == View.VISIBLE) {
            window.textGroup.setVisibility(View.GONE);
        } else {
            window.textGroup.setVisibility(View.VISIBLE);
        }
    }
}
