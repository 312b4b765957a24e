/*
 * Observes edits without reacting to them: none of the three TextWatcher callbacks changes the
 * window, the text or any field, so attaching it alters no behavior.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher implements TextWatcher {

    final CaptureResultWindow window;

    public TextChangeWatcher(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newValue = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
