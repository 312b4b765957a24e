/*
 * Binds a list of ThemeStyle entries into grid cells and runs a multi-select mode over them. Each
 * bind picks, by the entry's type and position, whether its image goes into the overlay view or
 * the thumbnail view, and clears the other one. A tap on the thumbnail is routed by position:
 * position 0 calls onAddClick, positions after 6 toggle selection while in select mode, and other
 * taps are reported to the listener. A long press from position 7 onward turns select mode on, and
 * exitSelectMode turns it off. Selected entries live in selectedSkins and are matched by
 * staticPath, and itemClickListener must be set before any tap because it is called without a null
 * check.
 */
package com.cyleto.maxtouch.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.zeroapp.maxtouch.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MySkinAdapter extends RecyclerView.Adapter<MySkinAdapter.ItemHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Rows in display order, where the index carries meaning: index 0 is the add tile, indexes 0
     * and 1 load their id as a drawable, and indexes 0 to 6 can never be selected.
     */
    public List<ThemeStyle> skins = new ArrayList<>();
    /**
     * Entries chosen in select mode; membership is judged by staticPath, so two rows sharing a
     * staticPath share one checked state.
     */
    public List<ThemeStyle> selectedSkins = new ArrayList<>();
    public boolean selectMode = false;
    public onItemClickListener itemClickListener;
    /**
     * Width and height, in pixels, passed to Glide's override for every image this adapter loads.
     */
    int imageSize = 130;

    public MySkinAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        return skins.size();
    }

    @Override
    public final MySkinAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.layout_myskin_item, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final MySkinAdapter.ItemHolder holder, final int position) {
        context.getResources();
        // A null entry returns before any view is touched, so the holder keeps the images, title
        // and listeners of whatever row it last showed.
        if (skins.get(position) == null) {
            return;
        }

        // A "-Customize" entry shows staticPath in overlayImage over an empty thumbnail;
        // Glide.clear cancels any load still pending for a recycled holder so it cannot land
        // afterwards.
        if (skins.get(position).type.equals("-Customize")) {
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            Glide.with(context).load(skins.get(position).staticPath).override(imageSize, imageSize).into(holder.overlayImage);
        } else if (skins.get(position).type.equals("-Group Gif")) {
            Glide.clear(holder.overlayImage);
            holder.overlayImage.setImageDrawable(null);
            Glide.with(context).load(skins.get(position).gifPath).override(imageSize, imageSize).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.thumbnail);
        } else {
            if (position < 2) {
                Glide.clear(holder.overlayImage);
                holder.overlayImage.setImageDrawable(null);
                // The id is boxed to Integer so Glide treats it as a resource id rather than a
                // string path.
                Glide.with(context).load(Integer.valueOf(skins.get(position).id)).override(imageSize, imageSize).into(holder.thumbnail);
            } else {
                // Fallback order is id when nonzero (a drawable; a stored skin's id is its row key
                // and it has a staticPath), then staticPath, then customPath. If none applies,
                // thumbnail keeps whatever the recycled holder last showed.
                if (skins.get(position).id != 0 && skins.get(position).staticPath == null) {
                    Glide.with(context).load(Integer.valueOf(skins.get(position).id)).override(imageSize, imageSize).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.thumbnail);
                } else if (skins.get(position).staticPath != null) {
                    Glide.with(context).load(skins.get(position).staticPath).override(imageSize, imageSize).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.thumbnail);
                } else if (skins.get(position).customPath != null) {
                    Glide.with(context).load(skins.get(position).customPath).override(imageSize, imageSize).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.thumbnail);
                }

                // The overlay is emptied after the thumbnail load, so a holder recycled from a
                // "-Customize" row cannot leave its overlay covering this thumbnail.
                Glide.clear(holder.overlayImage);
                holder.overlayImage.setImageDrawable(null);
            }
        }

        // From index 7 on, the checkbox shows only in select mode, and its checked state is
        // recomputed from selectedSkins on every bind because holders are recycled. For example, a
        // holder checked at position 9 and then rebound to an unselected position 12 is unchecked
        // here.
        if (position > 6) {
            if (selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if (isEqual(skins.get(position).staticPath)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            // Positions 0 to 6 always hide the checkbox, whatever the mode.
            holder.checkBox.setVisibility(View.GONE);
        }

        // staticUrl is read as a colour string such as "#FF8800"; Color.parseColor throws
        // IllegalArgumentException for text it cannot parse.
        holder.groupLayout.setBackgroundColor(Color.parseColor(skins.get(position).staticUrl));
        holder.title.setText(skins.get(position).name);
        // The listener uses the position captured at bind time, and it is replaced on each rebind.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    itemClickListener.onAddClick();
                } else if (position > 6) {
                    if (selectMode) {
                        // The checkbox and selectedSkins change together: unchecking removes the
                        // first entry with the same staticPath, and checking appends the entry.
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                            removeIfContain(skins.get(position).staticPath);
                        } else {
                            holder.checkBox.setChecked(true);
                            selectedSkins.add(skins.get(position));
                        }
                    } else {
                        itemClickListener.onClick(skins.get(position));
                    }
                } else {
                    // Positions 1 to 6 ignore taps while select mode is on.
                    if (!selectMode) {
                        itemClickListener.onClick(skins.get(position));
                    }
                }
            }
        });
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so the view may still deliver
                // a tap to the click listener on release.
                if (position > 6) {
                    enterSelectMode();
                }
                return false;
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every row, so each position from 7 onward shows its checkbox.
     */
    public final void enterSelectMode() {
        selectMode = true;
        notifyDataSetChanged();
    }

    /**
     * The selection is cleared after the notify call, but rows are rebound on a later layout pass,
     * so they see the empty list and come back unchecked.
     */
    public final void exitSelectMode() {
        selectMode = false;
        notifyDataSetChanged();
        selectedSkins.clear();
    }

    /**
     * Callbacks for taps: onAddClick comes only from position 0, and onClick carries the tapped
     * entry.
     */
    public interface onItemClickListener {
        void onClick(ThemeStyle style);

        void onAddClick();
    }

    /**
     * Linear scan that returns true when any selected entry has the same staticPath. The argument
     * must be non-null, because equals is called on it.
     */
    private boolean isEqual(String staticPath) {
        for (int i = 0; i < selectedSkins.size(); i++) {
            String name = selectedSkins.get(i).staticPath;
            if (staticPath.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first selected entry whose staticPath matches, then stops; when nothing
     * matches, the list is unchanged.
     */
    private void removeIfContain(String staticPath) {
        for (int i = 0; i < selectedSkins.size(); i++) {
            String name = selectedSkins.get(i).staticPath;
            if (staticPath.equals(name)) {
                selectedSkins.remove(i);
                break;
            }
        }
    }

    /**
     * Looks up the cell's views once per holder. The weak references are read at once while the
     * locals still hold the views, so the fields end up as ordinary references to item_image and
     * item_image2.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView overlayImage;
        TextView title;
        CheckBox checkBox;
        RelativeLayout groupLayout;

        ItemHolder(View itemView) {
            super(itemView);
            ImageView item_image = (ImageView) itemView.findViewById(R.id.item_image);
            ImageView item_image2 = (ImageView) itemView.findViewById(R.id.item_image2);
            WeakReference<ImageView> reference = new WeakReference<>(item_image);
            thumbnail = reference.get();

            WeakReference<ImageView> reference2 = new WeakReference<>(item_image2);
            overlayImage = reference2.get();

            title = (TextView) itemView.findViewById(R.id.item_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_select);
            groupLayout = (RelativeLayout) itemView.findViewById(R.id.item_group);
        }
    }
}
