/*
 * Shows GifBean entries as item_skin_list cells in a grid: each non-null entry gets its animated
 * GIF loaded by Glide at a fixed size, a background colour, a title and an ItemDownView whose
 * state is keyed by the GIF URL. Taps on the image are passed, with the entry and its
 * ItemDownView, to clickListener, which the owning adapter sets along with the gifs list.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyleto.maxtouch.shop.bean.ImageItem;
import com.cyleto.maxtouch.shop.view.ItemDownView;
import com.zeroapp.maxtouch.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GifGridAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    List<ImageItem.DataBean.GifBean> gifs = new ArrayList<>();


    /**
     * 65 * 2.0f is 130, so every GIF is decoded at 130 by 130 pixels.
     */
    private int imageSize = (int) (65 * 2.0f);

    onItemClickListener clickListener;

    public GifGridAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        return gifs.size();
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
        // A null entry skips all binding, so a recycled holder keeps whatever the previous entry
        // showed.
        if (gifs.get(position) != null) {
            Glide.with(context)
                    .load(gifs.get(position).getGif().toString())
                    .asGif()
                    .override(imageSize, imageSize)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.image);
            holder.downView.updateState(gifs.get(position).getGif().toString());
            // getBgcolor() must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
            // value throws IllegalArgumentException.
            holder.group.setBackgroundColor(Color.parseColor(gifs.get(position).getBgcolor()));
            holder.title.setText(gifs.get(position).getTitle());
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clickListener is read when tapped, so it must be set before the first tap;
                    // position is the one captured at bind time.
                    clickListener.onClick(gifs.get(position), holder.downView);
                }
            });
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ItemDownView downView;
        TextView title;
        RelativeLayout group;

        ItemHolder(View view) {
            super(view);
            this.image = new WeakReference<>((ImageView) view.findViewById(R.id.item_image)).get();
            this.title = (TextView) view.findViewById(R.id.item_title);
            this.group = (RelativeLayout) view.findViewById(R.id.item_group);
            this.downView = ((ItemDownView) view.findViewById(R.id.item_down));
        }
    }

    public interface onItemClickListener {
        void onClick(ImageItem.DataBean.GifBean imageBean, ItemDownView view);
    }
}
