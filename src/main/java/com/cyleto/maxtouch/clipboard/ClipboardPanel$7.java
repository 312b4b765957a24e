package com.cyleto.maxtouch.clipboard;

import com.cyleto.maxtouch.clipboard.tree.ItemCallbacks;

/**
 * Copy button of a row in the panel's day list: pastes the text into the app below.
 */
public final class ClipboardPanel$7 implements ItemCallbacks.OnCopyListener {
    final ClipboardPanel panel;

    public ClipboardPanel$7(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onCopy(String copythis, boolean isImage) {
        ClipboardPanel$8.paste(panel, copythis, isImage);
    }
}
