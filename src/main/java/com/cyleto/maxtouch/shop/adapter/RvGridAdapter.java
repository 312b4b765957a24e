/*
 * Binds ImageBean items into grid cells, filling each cell with the image at its URL, a background
 * colour from bgcolor, and its title. Each bind also passes the URL to the cell's ItemDownView so
 * that it shows the state for that URL. A tap on the thumbnail hands the item and that cell's
 * ItemDownView to itemClickListener. images and itemClickListener are package-private, so code in
 * the same package fills them, and the listener must be set before any tap.
 */
package com.cyleto.maxtouch.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.maxtouch.shop.bean.ImageItem.DataBean.ImageBean;
import com.cyleto.maxtouch.shop.view.ItemDownView;
import com.zeroapp.maxtouch.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RvGridAdapter extends RecyclerView.Adapter<RvGridAdapter.ItemHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    onItemClickListener itemClickListener;
    /**
     * Rows in display order; a null entry is bound as nothing and leaves the holder as it was.
     */
    List<ImageBean> images = new ArrayList<>();
    /**
     * Square size in pixels for Glide's override when loading each thumbnail.
     */
    private int imageSize = 130;

    public RvGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        return images.size();
    }

    @Override
    public final RvGridAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_skin_list, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final RvGridAdapter.ItemHolder holder, final int position) {
        context.getResources();
        if (images.get(position) == null) {
            return;
        }
        Glide.with(context)
                .load(images.get(position).getUrl().toString())
                .override(imageSize, imageSize)
                .into(holder.thumbnail);
        // bgcolor must be a colour string accepted by Color.parseColor, otherwise binding throws.
        holder.groupLayout.setBackgroundColor(Color.parseColor(images.get(position).getBgcolor()));
        holder.title.setText(images.get(position).getTitle());
        // The download view is refreshed from this row's URL on every bind, so a recycled holder
        // does not keep the previous row's state.
        holder.downView.updateState(images.get(position).getUrl().toString());

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing holder.downView lets the listener update the indicator of the exact cell
                // that was tapped.
                itemClickListener.onClick(images.get(position), holder.downView);
            }
        });
    }

    public interface onItemClickListener {
        void onClick(ImageBean imageBean, ItemDownView downView);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        RelativeLayout groupLayout;
        ItemDownView downView;

        /**
         * The weak reference is read at once while the local still holds the view, so thumbnail is
         * an ordinary reference to item_image.
         */
        ItemHolder(View itemView) {
            super(itemView);
            ImageView item_image = (ImageView) itemView.findViewById(R.id.item_image);
            WeakReference<ImageView> reference = new WeakReference<>(item_image);
            thumbnail = reference.get();

            title = (TextView) itemView.findViewById(R.id.item_title);
            groupLayout = (RelativeLayout) itemView.findViewById(R.id.item_group);
            downView = (ItemDownView) itemView.findViewById(R.id.item_down);
        }
    }
}
