/*
 * Adapter contract for a two-level list: groups with view types, data and views, and children
 * addressed by their group and child index.
 */
package com.cyleto.maxtouch.clipboard.tree;

import android.view.View;
import android.view.ViewGroup;

public interface TreeAdapter {

    int getCount();

    int getItemViewType(int group);

    Object getGroup(int group);

    View getGroupView(int group, boolean isExpanded,
                      View old, ViewGroup parent);

    Object getChild(int group, int child);

    View getChildView(int group, int child,
                      View old, ViewGroup parent);

}
