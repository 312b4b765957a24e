/*
 * Handles a back press in layers: it hides the language list if it is open, otherwise the engine
 * list if that is open, and dismisses the window only when neither list is visible.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public BackClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (window.langList.getVisibility() == View.VISIBLE) {
            window.langList.setVisibility(View.GONE);
        } else if (window.searchEnginesList.getVisibility() == View.VISIBLE) {
            window.searchEnginesList.setVisibility(View.GONE);
        } else {
            window.dismiss();
        }

    }
}
