/*
 * Does nothing on click; attaching it to a view only makes that view clickable.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public NoOpClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {

    }
}
