/*
 * Supplies a grid with one cell per ImageItem2 and a sticky header per section. Each cell loads
 * its image with Glide from the item's path and shows a blue background and a choice mark when the
 * item is selected. getHeaderId returns the item's section as the grouping key, and getHeaderView
 * labels the header from the item at that position, picking the field by the saved IMG_SORT_TYPE
 * preference. Both views reuse recycled rows through holder objects stored as the view's tag.
 */
package com.cyleto.maxtouch.gif.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.gif.loader.ImageItem2;
import com.cyleto.maxtouch.gif.stickyheadergridview.StickyHeaderAdapter;
import com.cyleto.maxtouch.gif.views.MyImageView;
import com.zeroapp.maxtouch.R;

import java.util.List;

/**
 * Grid adapter that groups images under sticky headers keyed by section.
 */
public final class ImageGroupAdapter extends BaseAdapter implements
        StickyHeaderAdapter {
    /**
     * Overwritten by every cell's measure callback, so it holds the size of whichever cell
     * measured last.
     */
    private Point imageSize = new Point(0, 0);
    /**
     * Held by reference, so positions here are grid positions, and the caller's later changes show
     * once the adapter is told the data changed.
     */
    private List<ImageItem2> items;
    private LayoutInflater inflater;
    private GridView gridView;
    /**
     * Used both to read the sort preference and as the Glide request context.
     */
    private Context context;

    public ImageGroupAdapter(Context context, List<ImageItem2> items, GridView gridView) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        this.context = context;
    }

    /**
     * The int section is widened to long, and items with equal section share a header id.
     */
    @Override
    public long getHeaderId(int position) {
        // return the group id the item at this position belongs to.
        return items.get(position).section;
    }

    @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Inflated against the parent without attaching, so the layout's root params apply while
        // the header host adds the view itself.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.image_group_view_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.group_view_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        TextView sectionText = holder.titleView;
        // The header text depends on the stored sort type, and 5 (date) is used when none
        // is saved. Each pair of sort types shows the same field. A value outside 0–7 leaves a
        // recycled header showing its previous text.
        switch (LangPrefUtil.getInt(context, "IMG_SORT_TYPE", 5)) {
            case 0:
                // String concatenation turns a null field into the text "null", which is what an
                // item built with the three-argument constructor shows for firstLetter, type or
                // folder.
                sectionText.setText("" + items.get(position).firstLetter);
                break;
            case 1:
                sectionText.setText("" + items.get(position).firstLetter);
                break;
            case 2:
                sectionText.setText("" + items.get(position).type);
                break;
            case 3:
                sectionText.setText("" + items.get(position).type);
                break;
            case 4:
                sectionText.setText("" + items.get(position).date);
                break;
            case 5:
                sectionText.setText("" + items.get(position).date);
                break;
            case 6:
                sectionText.setText("" + items.get(position).folder);
                break;
            case 7:
                sectionText.setText("" + items.get(position).folder);
                break;
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so ids change whenever items are inserted, removed or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = inflater.inflate(R.layout.image_child_view_item, parent, false);
            childHolder.imageView = (MyImageView) convertView.findViewById(R.id.grid_item);
            childHolder.containerView = (RelativeLayout) convertView.findViewById(R.id.container_rl);
            childHolder.choiceView = (ImageView) convertView.findViewById(R.id.image_choice);
            convertView.setTag(childHolder);

            // Registered only when the cell is first created; recycled cells keep this same
            // listener.
            childHolder.imageView.setOnMeasureListener(new MyImageView.MeasureListener() {
                @Override public void onMeasured(int width, int height) {
                    imageSize.set(width, height);
                }
            });
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        String path = items.get(position).path;

        // Glide shows the placeholder until the file decodes, and a new request into a recycled
        // view replaces the one started for its previous item.
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.friends_sends_pictures_no)
                .into(childHolder.imageView);
        // Both branches set background and mark, so a recycled cell never keeps the previous
        // item's selection look.
        if (items.get(position).selected) {
            childHolder.containerView.setBackgroundResource(R.drawable.img_background__blue);
            childHolder.choiceView.setVisibility(View.VISIBLE);
        } else {
            childHolder.containerView.setBackground(null);
            childHolder.choiceView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the title lookup so recycled headers skip findViewById.
     */
    public static final class GroupHolder {
        public TextView titleView;
    }

    public static final class ChildHolder {
        public MyImageView imageView;
        public RelativeLayout containerView;
        public ImageView choiceView;
    }
}
