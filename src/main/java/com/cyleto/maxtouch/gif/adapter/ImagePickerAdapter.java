/*
 * Backs a RecyclerView of picked images in which the last list entry is drawn as an add button
 * wired to addClickListener instead of as an image. As a SwipeDragCallback.MoveRemoveListener it
 * reorders the list in place by adjacent swaps on drag and deletes entries on swipe, each followed
 * by the matching notify call so the view animates. Rows are sized to a quarter of the display
 * width, and the Context needed for that and for Glide is captured in onCreateViewHolder before
 * the holder is built.
 */
package com.cyleto.maxtouch.gif.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.cyleto.maxtouch.gif.loader.ImageItem2;
import com.cyleto.maxtouch.gif.touch.SwipeDragCallback;
import com.cyleto.maxtouch.gif.views.MyImageView;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class ImagePickerAdapter extends RecyclerView.Adapter
        implements SwipeDragCallback.MoveRemoveListener {

    /**
     * Mutated in place by moves and removals; its last element is the add slot, whose own image is
     * never shown.
     */
    private List<ImageItem2> items;
    private int layoutRes;
    Point imageSize = new Point(0, 0);
    /**
     * Set in onCreateViewHolder and read by the PickerViewHolder constructor, so holders must be
     * created through onCreateViewHolder.
     */
    Context context;
    public PickerListener listener;
    public View.OnClickListener addClickListener;

    public ImagePickerAdapter(List<ImageItem2> items) {
        this.items = items;
        this.layoutRes = R.layout.item_image_picker;
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be assigned before the holder is constructed, because the holder reads it to find
        // the display width.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);

        return new PickerViewHolder(view);
    }

    @Override public void onItemMove(int p1, int p2) {
        // Moves from or onto the add slot are ignored so it stays last; with 5 items,
        // onItemMove(1, 4) changes nothing.
        if (p1 == items.size() - 1 || p2 == items.size() - 1) {
            return;
        }
        // Swapping one step at a time shifts the items in between; on [A, B, C], moving 0 to 2
        // gives [B, C, A], the order notifyItemMoved expects.
        if (p1 < p2) {
            for (int i = p1; i < p2; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = p1; i > p2; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(p1, p2);
    }

    @Override public void onItemRemove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PickerViewHolder holder1 = (PickerViewHolder) viewHolder;
        // The final position is the add button: the image and delete icon are hidden and only the
        // add area takes clicks.
        if (position == items.size() - 1) {
            holder1.addView.setVisibility(View.VISIBLE);
            holder1.imageView.setVisibility(View.GONE);
            holder1.deleteView.setVisibility(View.GONE);
            holder1.addView.setOnClickListener(addClickListener);

        } else {
            String path = items.get(position).path;
            // Clears the recycled bitmap so the previous row's picture is not shown before the
            // placeholder appears.
            holder1.imageView.setImageBitmap(null);
            final File file = new File(path);
            // Replaced on every bind, and it writes into the adapter-wide imageSize shared by all
            // rows.
            holder1.imageView.setOnMeasureListener(new MyImageView.MeasureListener() {
                @Override public void onMeasured(int width, int height) {
                    imageSize.set(width, height);
                }
            });

            Glide.with(context)
                    .load(path)
                    .placeholder(R.drawable.friends_sends_pictures_no)
                    .into(holder1.imageView);
            holder1.addView.setVisibility(View.GONE);
            holder1.imageView.setVisibility(View.VISIBLE);
            // Whether the delete icon shows comes only from the item's showDelete flag.
            if (items.get(position).showDelete) {
                holder1.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder1.deleteView.setVisibility(View.GONE);
            }
        }
    }

    public interface PickerListener {

    }

    public final class PickerViewHolder extends RecyclerView.ViewHolder {
        MyImageView imageView;
        ImageView deleteView;
        RelativeLayout addView;

        public PickerViewHolder(View itemView) {
            super(itemView);

            // Row height is a quarter of the display width; on a 1080-pixel-wide display each row
            // is 270 pixels tall.
            int windowwidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getWidth();

            // Non-null because onCreateViewHolder inflates with the parent, which attaches layout
            // params from that parent.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = windowwidth / 4;
            itemView.setLayoutParams(layoutParams);
            imageView = (MyImageView) itemView.findViewById(R.id.image_picker);
            deleteView = (ImageView) itemView.findViewById(R.id.delete_img);
            addView = (RelativeLayout) itemView.findViewById(R.id.add_img_rl);
        }
    }
}
