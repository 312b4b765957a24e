/*
 * Adapts two parallel arrays into an expandable list: groupNames[i] is a group label and
 * childNames[i] holds its child labels. Besides binding rows through view holders, it remembers
 * the arrow ImageView last bound for each group position. updateGroupIndicator can then change
 * that arrow outside getGroupView, hiding it for a group with no children and showing up or down
 * for an expanded or collapsed group. Group and child ids are their positions, and the ids are
 * reported as stable.
 */
package com.cyleto.maxtouch.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeroapp.maxtouch.R;

public final class GroupIndicatorAdapter extends BaseExpandableListAdapter {

  private String[] groupNames;
  private String[][] childNames;

  /**
   * Filled in getGroupView, keyed by group position, and holds the indicator of the row view most
   * recently bound to that position.
   */
  private SparseArray<ImageView> indicatorViews;

  public GroupIndicatorAdapter(String[] groupNames, String[][] childNames) {
    this.groupNames = groupNames;
    this.childNames = childNames;
    this.indicatorViews = new SparseArray<>();
  }

  /**
   * getGroupView must already have run for this position, or get returns null. For example, a
   * group whose child array is empty has its arrow set to GONE whatever isExpand is.
   */
  public final void updateGroupIndicator(int groupPosition, boolean isExpand) {
    if (childNames[groupPosition].length == 0) {
      indicatorViews.get(groupPosition).setVisibility(View.GONE);
    } else {
      indicatorViews.get(groupPosition).setVisibility(View.VISIBLE);
      if (isExpand) {
        indicatorViews.get(groupPosition).setImageResource(R.drawable.common_up);
      } else {
        indicatorViews.get(groupPosition).setImageResource(R.drawable.common_down);
      }
    }

  }

  @Override
  public final Object getChild(int groupPosition, int childPosition) {
    return childNames[groupPosition][childPosition];
  }

  @Override
  public final long getChildId(int groupPosition, int childPosition) {
    // The id is only the child position, so it is unique only within one group.
    return childPosition;
  }

  @Override
  public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    ChildHolder childHolder;
    // A new row is inflated only when no recycled view is given. The holder caches the label
    // lookup on the view's tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_expand_child, parent, false);
      childHolder = new ChildHolder();
      childHolder.label = convertView.findViewById(R.id.label_expand_child);
      convertView.setTag(childHolder);
    } else {
      childHolder = (ChildHolder) convertView.getTag();
    }
    childHolder.label.setText(childNames[groupPosition][childPosition]);
    return convertView;
  }

  @Override
  public final int getChildrenCount(int groupPosition) {
    // A group with an empty array reports zero children and so cannot expand to show any rows.
    return childNames[groupPosition].length;
  }

  @Override
  public final Object getGroup(int groupPosition) {
    return groupNames[groupPosition];
  }

  @Override
  public final int getGroupCount() {
    return groupNames.length;
  }

  @Override
  public final long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    GroupHolder groupHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_expand_group_indicator, parent, false);
      groupHolder = new GroupHolder();
      groupHolder.label = convertView.findViewById(R.id.label_group_indicator);
      groupHolder.indicator = convertView.findViewById(R.id.iv_indicator);
      convertView.setTag(groupHolder);
    } else {
      groupHolder = (GroupHolder) convertView.getTag();
    }
    groupHolder.label.setText(groupNames[groupPosition]);
    // The indicator is recorded before the update call, because updateGroupIndicator finds it
    // through indicatorViews.
    indicatorViews.put(groupPosition, groupHolder.indicator);
    updateGroupIndicator(groupPosition, isExpanded);
    return convertView;
  }

  @Override
  public final boolean hasStableIds() {
    // Ids are positions in arrays that no method here changes after construction, so a position's
    // id does not change.
    return true;
  }

  @Override
  public final boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  @Override
  public final void onGroupCollapsed(int groupPosition) {
  }

  @Override
  public final void onGroupExpanded(int groupPosition) {
  }

  private static final class ChildHolder {
    TextView label;

    private ChildHolder() {
    }
  }

  private static final class GroupHolder {
    TextView label;
    ImageView indicator;

    private GroupHolder() {
    }
  }

}
