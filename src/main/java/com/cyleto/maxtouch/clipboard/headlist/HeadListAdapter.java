/*
 * Holds clipboard items in numbered groups and builds the group and child rows that
 * HeadExpandableAdapter shows. addGroup creates each group with the next index and an empty list,
 * and addChild appends items; titles and items share those indexes. Child rows show text or a
 * decoded image, an optional selection checkbox, and a copy button that reports to the
 * OnCopyListener.
 */
package com.cyleto.maxtouch.clipboard.headlist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.cyleto.maxtouch.clipboard.tree.ItemCallbacks;
import com.cyleto.maxtouch.clipboard.tree.TreeAdapter;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HeadListAdapter implements TreeAdapter {
    /**
     * Maps each group index to its label; its size is the group count.
     */
    public HashMap<Integer, String> titles = new HashMap<Integer, String>();
    public ItemCallbacks.OnCopyListener listener;
    /**
     * Index of the last group added; it stays -1 until the first group, so the first group gets 0.
     */
    public int groupIndex = -1;
    /**
     * When true, each child row shows its checkbox; rows pick this up when next bound.
     */
    public boolean selectionMode = false;
    private SparseArray<List<ClipBean>> items = new SparseArray<List<ClipBean>>();
    private Context context;

    public HeadListAdapter(Context ctx) {
        context = ctx;
    }

    @Override public int getCount() {
        return titles.size();
    }

    @Override public Object getGroup(final int index) {
        return getChildren(index);
    }

    /**
     * Returns the number of children in the group, or 0 for unknown indexes; HeadExpandableAdapter
     * uses it as the child count.
     */
    @Override public int getItemViewType(int index) {
        return items.get(index) != null ? items.get(index).size() : 0;
    }

    @Override public Object getChild(int group, int child) {
        if (items.get(group) != null) {
            List<ClipBean> childrens = items.get(group);
            if (child >= 0 && child < childrens.size()) {
                // Only the item's text is returned, or null for an unknown group or an
                // out-of-range child.
                return childrens.get(child).getText();
            }
        }

        return null;
    }

    @Override public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        View contentView = convertView;

        // Unknown positions return null instead of a row.
        if (position >= 0 && titles.containsKey(position)) {
            if (convertView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.group_view_item, parent, false);
            }
            TextView label = (TextView) contentView.findViewById(R.id.group_view_title);
            ImageView label2 = (ImageView) contentView.findViewById(R.id.group_view_status_icon);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.item_open);


            if (isExpanded) {
                imageView.setImageResource(R.mipmap.ic_up);
            } else {
                imageView.setImageResource(R.mipmap.ic_down);
            }

            // Only the first three groups get a colored status circle; later ones keep whatever
            // icon the recycled view already had.
            if (position == 0) {
                label2.setImageResource(R.drawable.blue_bg_circle);
            } else if (position == 1) {
                label2.setImageResource(R.drawable.yellow_bg_circle);
            } else if (position == 2) {
                label2.setImageResource(R.drawable.red_circle);
            }



            // Shows the label plus the child count, so label A with 3 children shows A(3).
            label.setText(titles.get(position) + "(" + items.get(position).size() + ")");
        } else {
            contentView = null;
        }

        return contentView;
    }

    public void addGroup(final String label) {
        // Duplicate labels are ignored, so adding the same label twice creates one group.
        if (!titles.containsValue(label)) {
            titles.put(++groupIndex, label);
            items.put(groupIndex, new ArrayList<>());
        }
    }

    public void addChild(final int group, final ClipBean child) {
        // Items for a group that was never added are dropped silently.
        if (items.get(group) != null) {
            items.get(group).add(child);
        }
    }

    public List<ClipBean> getChildren(final int index) {
        return items.get(index) != null ? items.get(index) : null;
    }

    @Override public View getChildView(final int group, final int child, View convertView, ViewGroup parent) {

        View contentView = convertView;



        List<ClipBean> child_ = items.get(group);
        if (child_ == null || child < 0 || child > child_.size()) {
            return null;
        }

        if (convertView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.child_view_item, parent, false);
        }

        TextView childTile = (TextView) contentView.findViewById(R.id.child_view_title);
        ImageView con = (ImageView) contentView.findViewById(R.id.item_image);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.item_copy);
        CheckBox chose =(CheckBox) contentView.findViewById(R.id.item_chose);
        // For image items the text holds a file path. The image is decoded when the file exists
        // and hidden otherwise, and the path is shown as text either way.
        if (child_.get(child).isImage()) {
            if (new File(child_.get(child).getText()).exists()) {
                con.setImageBitmap(BitmapFactory.decodeFile(child_.get(child).getText()));
                childTile.setText(child_.get(child).getText());
                con.setVisibility(View.VISIBLE);
            } else {
                childTile.setText(child_.get(child).getText());
                con.setImageDrawable(null);
                con.setVisibility(View.GONE);
            }
        } else {
            childTile.setText(child_.get(child).getText());
            con.setVisibility(View.GONE);
            childTile.setVisibility(View.VISIBLE);
        }

        if (selectionMode) {
            chose.setVisibility(View.VISIBLE);
        } else {
            chose.setVisibility(View.GONE);
        }

        // The checkbox mirrors the item's isChose flag on every bind, so recycled rows don't carry
        // over old checks.
        if (items.get(group).get(child).isChose()) {
            chose.setChecked(true);
        } else {
            chose.setChecked(false);
        }

        // The click reads the item and the listener when clicked, not when bound, so a listener
        // set later still gets called.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    boolean isImage = child_.get(child).isImage();
                    listener.onCopy(child_.get(child).getText(), isImage);
                }
            }
        });
        contentView.setBackgroundResource(R.drawable.selector_item_press_effect);
        return contentView;
    }
}
