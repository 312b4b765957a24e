/*
 * Switches from the text field to the BigBang view, refreshing it with the "default_local"
 * preference (false when unset), and then hides the field.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

import com.shang.commonjar.contentProvider.ProviderPrefs;

public final class ShowLocalTextClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public ShowLocalTextClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.bigBangWrapper.setVisibility(View.VISIBLE);
        window.bigBangWrapper.refresh(ProviderPrefs.getBoolean("default_local", false));
        window.ocrText.setVisibility(View.GONE);
    }
}
