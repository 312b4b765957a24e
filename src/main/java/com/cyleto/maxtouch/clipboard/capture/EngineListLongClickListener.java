/*
 * Opens the search engine list on a long press and returns true, so the press is consumed and no
 * click follows it.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

public final class EngineListLongClickListener implements View.OnLongClickListener {

    final CaptureResultWindow window;

    public EngineListLongClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public boolean onLongClick(View v) {
        window.searchEnginesList.setVisibility(View.VISIBLE);
        return true;
    }
}
