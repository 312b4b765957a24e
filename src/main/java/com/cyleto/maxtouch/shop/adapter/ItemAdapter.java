/*
 * Shows a list of URL strings as item_skin_list cells, loading each image through Glide with the
 * original downloaded data cached on disk. Only the image view is filled on bind; the list is a
 * public field that callers replace and then refresh.
 */
package com.cyleto.maxtouch.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    public List<String> urls = new ArrayList<>();

    public ItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        // One cell per entry, including null entries.
        return urls.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater
                .inflate(R.layout.item_skin_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder holder = (ItemHolder) viewHolder;
        context.getResources();
        // A null URL clears the recycled cell's previous image.
        if (urls.get(position) != null) {
            // SOURCE caching stores the downloaded original rather than resized results.
            Glide.with(context)
                    .load(urls.get(position).toString())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.image);
        } else {
            // Clearing the Glide request first stops a pending load for the previous URL from
            // filling the cell after it is blanked.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
        }
    }

    /**
     * Holds the cell's image, title and group views, found once at creation.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        RelativeLayout group;

        ItemHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.item_image);
            this.title = (TextView) view.findViewById(R.id.item_title);
            this.group = (RelativeLayout) view.findViewById(R.id.item_group);
        }
    }
    /**
     * Takes the URL and the view of a tapped cell.
     */
    public onItemClickListener clickListener;
    public interface onItemClickListener {
        void onClick(String url,View view);
    }
}
