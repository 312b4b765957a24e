/*
 * Flips the image action group between visible and gone on each click. A group that is INVISIBLE
 * counts as not visible and becomes VISIBLE.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

public final class ToggleImageGroupClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public ToggleImageGroupClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (window.imageGroup.getVisibility() == View.VISIBLE) {
            window.imageGroup.setVisibility(View.GONE);
        } else {
            window.imageGroup.setVisibility(View.VISIBLE);
        }
    }
}
