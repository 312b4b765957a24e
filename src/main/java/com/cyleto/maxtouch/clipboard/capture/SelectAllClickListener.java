/*
 * Shows the BigBang view and toggles select-all, using window.selectAllToggled as the shared state
 * that reset() sets back to true.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.os.Handler;
import android.view.View;

import com.zeroapp.maxtouch.R;

public final class SelectAllClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public SelectAllClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {

        window.ocrText.setVisibility(View.GONE);
        window.bigBangWrapper.setVisibility(View.VISIBLE);
        window.bigBangWrapper.refresh(false);
        if (window.selectAllToggled) {
            // The selection is deferred by 300 ms, but the flag flips at once. A second click
            // within that time takes the else branch while the pending selectAll still runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.capSelectAll.setImageResource(R.mipmap.ic_allchoice);
                    window.bigBangWrapper.selectAll();
                }
            }, 300);

            window.selectAllToggled = false;
        }
        else {
            // This branch only swaps the icon and leaves any selection in place.
            window.capSelectAll.setImageResource(R.mipmap.ic_allchoice_nocl);
            window.selectAllToggled = true;
        }

    }
}
