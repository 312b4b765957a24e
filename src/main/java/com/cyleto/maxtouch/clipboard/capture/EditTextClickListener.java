/*
 * Switches from BigBang chips back to the editable field, enables it, and puts the cursor after
 * the existing text so that typing appends.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

public final class EditTextClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public EditTextClickListener(CaptureResultWindow window) {
        this.window = window;
    }
    @Override
    public void onClick(View v) {

        window.ocrText.setVisibility(View.VISIBLE);
        window.bigBangWrapper.setVisibility(View.GONE);
        window.ocrText.setVisibility(View.VISIBLE);
        window.ocrText.setFocusable(true);
        window.ocrText.setEnabled(true);
        window.ocrText.setCursorVisible(true);
        // The text length is always a valid cursor index, including 0 for an empty field.
        window.ocrText.setSelection(window.ocrText.getText().length());
        window.ocrText.requestFocus();
    }
}
