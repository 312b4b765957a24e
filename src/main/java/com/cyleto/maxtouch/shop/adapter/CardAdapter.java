/*
 * Supplies the cards of the shop's horizontal top pager: each entry of animBeans becomes an
 * item_skin_pager card whose image Glide loads from the entry's URL. Card width is fixed when a
 * holder is created, from the parent's width minus twice the helper's page padding plus side-card
 * width, and bindMargins adds padding to every card and an extra outer margin to the first and
 * last. The list is a public field that the owning adapter replaces and then refreshes with
 * notifyDataSetChanged.
 */
package com.cyleto.maxtouch.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyleto.maxtouch.shop.bean.ImageItem;
import com.view.jameson.library.CardAdapterHelper;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

import jameson.io.library.util.ScreenUtil;

public class CardAdapter extends RecyclerView.Adapter {
    itemClickListener listener;
    public List<ImageItem.DataBean.AnimBean> animBeans = new ArrayList<>();
    /**
     * Supplies mPagePadding and mShowLeftCardWidth, which both pass through ScreenUtil.dip2px
     * before the width and margin calculations use them.
     */
    private CardAdapterHelper spacing = new CardAdapterHelper();
    private Context context;

    public CardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return animBeans.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_skin_pager, parent, false);
        CardAdapterHelper cardHelper = spacing;
        // Inflating with the parent and attachToRoot false gives the root
        // RecyclerView.LayoutParams, which the width assignment below casts to.
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        int parentWidth = parent.getWidth();
        // For example, if twice the summed widths converts to 100 px, a 1080 px parent yields 980
        // px cards, leaving room for the neighbouring cards at each side.
        int itemWidth = parentWidth - ScreenUtil.dip2px(view.getContext(), (cardHelper.mPagePadding + cardHelper.mShowLeftCardWidth) * 2);

        ((RecyclerView.LayoutParams) lp).width = itemWidth;
        view.setLayoutParams(lp);

        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Margins depend on position, so they are recomputed on every bind, because a recycled
        // holder may move between the ends and the middle.
        bindMargins(spacing, holder, position);
        ImageItem.DataBean.AnimBean imageBean = animBeans.get(position);
        // White fills the cell while Glide loads; SOURCE disk caching keeps the originally
        // downloaded data.
        holder.image.setBackgroundColor(Color.WHITE);
        Glide.with(context)
                .load(imageBean.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    // The first and last cards get an extra outer margin so they can be centred
    private void bindMargins(CardAdapterHelper cardHelper, ViewHolder holder, int position) {
        int standardMargin = 0;
        int paddingPixels = ScreenUtil.dip2px(holder.itemView.getContext(), cardHelper.mPagePadding);
        holder.itemView.setPadding(paddingPixels, standardMargin, paddingPixels, standardMargin);
        int standardPadding = ScreenUtil.dip2px(holder.itemView.getContext(), cardHelper.mShowLeftCardWidth) + paddingPixels;
        int itemCount = this.getItemCount();

        int left = position == 0 ? standardPadding : 0;
        int right = position == itemCount - 1 ? standardPadding : 0;

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Layout params are only reset when a margin differs, so rebinding an unchanged cell
        // requests no new layout. With three cards, position 0 gets left = standardPadding and
        // right = 0, position 2 the reverse, and a single card gets both.
        if (mlp.leftMargin != left || mlp.topMargin != standardMargin || mlp.rightMargin != right || mlp.bottomMargin != standardMargin) {
            mlp.setMargins(left, standardMargin, right, standardMargin);
            holder.itemView.setLayoutParams(mlp);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
        }
    }

    public interface itemClickListener {

    }
}
