package com.cyleto.maxtouch.clipboard;

import android.view.View;

import com.cyleto.maxtouch.clipboard.tree.OnItemClickListener;

/**
 * Binds the docked header of the panel's day list to the group docked now: its title with the
 * count, status colour and the arrow for its expanded state.
 */
public final class ClipboardPanel$6 implements OnItemClickListener {
    final ClipboardPanel panel;

    public ClipboardPanel$6(ClipboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemClick(View header, int groupPos) {
        panel.groupData.getGroupView(groupPos, panel.groupListView.isGroupExpanded(groupPos), header, panel.groupListView);
    }
}
