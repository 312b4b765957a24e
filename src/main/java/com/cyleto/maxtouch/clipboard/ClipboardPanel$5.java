package com.cyleto.maxtouch.clipboard;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Group-row tap of the panel's day list: expands or collapses the day, except in select mode.
 */
public final class ClipboardPanel$5 implements ExpandableListView.OnGroupClickListener {
    final ClipboardPanel panel;

    public ClipboardPanel$5(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return panel.isSelectMode();
    }
}
