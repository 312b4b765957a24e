/*
 * Adapts a TreeAdapter to ExpandableListView by forwarding group and child data and views to it,
 * and classifies rows for the docking header through PositionMapper. Child counts come from the
 * source's getItemViewType, and positions double as IDs.
 */
package com.cyleto.maxtouch.clipboard.headlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cyleto.maxtouch.clipboard.tree.PositionMapper;
import com.cyleto.maxtouch.clipboard.tree.TreeAdapter;

public final class HeadExpandableAdapter extends BaseExpandableListAdapter implements PositionMapper {
    private Context context;
    /**
     * Needed so computeIndex can tell whether a group is expanded.
     */
    private ExpandableListView listView;
    private TreeAdapter source;

    public HeadExpandableAdapter(Context ctx, ExpandableListView view, TreeAdapter src) {
        context = ctx;
        listView = view;
        source = src;
    }

    /**
     * A collapsed group row gives 1, the last child gives 2, and any other row, including an
     * expanded group's own row, gives 3. With 5 children, child 4 gives 2 and child 2 gives 3. An
     * expanded group with no children also gives 2, since -1 equals 0 - 1.
     */
    @Override public int computeIndex(final int group, final int position) {
        return (position == -1 && !listView.isGroupExpanded(group)
                ? 1 :
                (position == getChildrenCount(group) - 1 ? 2 : 3));
    }

    @Override public Object getChild(int groupPosition, int childPosition) {
        return source.getChild(groupPosition, childPosition);
    }

    @Override public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        source.getChildView(groupPosition, childPosition, convertView, parent);
        return source.getChildView(groupPosition, childPosition, convertView, parent);
    }

    @Override public int getChildrenCount(int groupPosition) {
        return source.getItemViewType(groupPosition);
    }

    @Override public Object getGroup(int groupPosition) {
        return source.getGroup(groupPosition);
    }

    @Override public int getGroupCount() {
        return source.getCount();
    }

    @Override public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return source.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override public boolean hasStableIds() {
        // Positions serve as IDs, so IDs stay the same only while group and child order doesn't
        // change.
        return true;
    }

    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
