/*
 * Shows the translation language list. BackClickListener hides it first on back, and
 * LangItemClickListener hides it after a pick.
 */
package com.cyleto.maxtouch.clipboard.capture;

import android.view.View;

public final class ShowLangListClickListener implements View.OnClickListener {

    final CaptureResultWindow window;

    public ShowLangListClickListener(CaptureResultWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.langList.setVisibility(View.VISIBLE);
    }
}
