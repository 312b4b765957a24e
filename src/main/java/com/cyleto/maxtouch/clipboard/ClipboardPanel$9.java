package com.cyleto.maxtouch.clipboard;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long press in the panel's day list: enters select mode.
 */
public final class ClipboardPanel$9 implements AdapterView.OnItemLongClickListener {
    final ClipboardPanel panel;

    public ClipboardPanel$9(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        panel.setSelectMode(true);
        return true;
    }
}
