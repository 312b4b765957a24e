/*
 * Runnable that shows the ClipboardWindow instance obtained for the menu view's application, and
 * does nothing else when run.
 */
package com.cyleto.maxtouch.view;

import com.cyleto.maxtouch.clipboard.ClipboardWindow;

public final class ClipboardClearTask implements Runnable {
    final ExpandFloatMenuView menuView;

    public ClipboardClearTask(ExpandFloatMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void run() {
        ClipboardWindow.getInstance(menuView.getApplication()).show();
    }
}
