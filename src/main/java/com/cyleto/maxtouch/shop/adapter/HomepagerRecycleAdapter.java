/*
 * Builds the shop home list from three fixed sections, because the item count is 3 and each
 * position is its own view type: position 0 is a horizontal card pager over animBeans, position 1
 * a three-column grid of imageBeans and position 2 a three-column grid of gifBeans. Callers fill
 * the public lists and then refresh this adapter; each bind hands a list to a nested adapter
 * (CardAdapter, RvGridAdapter or GifGridAdapter) and routes its taps to clickListener. The pager
 * section keeps its title, description and DownButton in step with the card that CardScaleHelper
 * reports as current. The attached RecyclerView pauses Glide requests while it settles after a
 * fling.
 */
package com.cyleto.maxtouch.shop.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.shop.bean.ImageItem;
import com.cyleto.maxtouch.shop.utils.GridSpacingItemDecoration;
import com.cyleto.maxtouch.shop.view.DownButton;
import com.cyleto.maxtouch.shop.view.ItemDownView;
import com.cyleto.maxtouch.shop.view.MyStaggerGrildLayoutManger;
import com.view.jameson.library.CardScaleHelper;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public class HomepagerRecycleAdapter extends RecyclerView.Adapter {
    private final Context context;
    private LayoutInflater inflater;
    private MyStaggerGrildLayoutManger layoutManager;
    private RecyclerView recyclerView;
    /**
     * Replaced each time a type-0 holder is created; onBindViewHolder writes animBeans into
     * whichever instance was created last.
     */
    public CardAdapter cardAdapter;
    public List<ImageItem.DataBean.AnimBean> animBeans = new ArrayList<>();

    /**
     * Fixed section count; it also bounds the view types, since getItemViewType returns the
     * position.
     */
    private int count = 3;
    public List<ImageItem.DataBean.ImageBean> imageBeans = new ArrayList<>();
    public List<ImageItem.DataBean.GifBean> gifBeans = new ArrayList<>();

    private int index = 0;
    private List<Integer> indexList = new ArrayList<>();
    private int viewTypeImage = 1;
    private int viewTypeGif = 2;
    private int viewTypeExtra = 3;
    /**
     * Points to the DownButton of the last bound pager section, so code outside the holder can
     * reach it.
     */
    public DownButton downButton;
    /**
     * Tracks which pager card is current; the bind code and both pager listeners read
     * getCurrentItemPos() from this shared field.
     */
    public CardScaleHelper pagerHelper = null;

    public HomepagerRecycleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public onItemClickListener clickListener;
    private RvGridAdapter imageAdapter = null;
    private GifGridAdapter gifAdapter;

    /**
     * Loads every ThemeStyle row through ClipDbManager and reports whether any row's groupName
     * equals url; a null list from the query counts as no match. Each call queries all rows, and
     * it runs on every bind of the pager and each time the pager stops scrolling.
     */
    public static boolean containsUrl(String url) {
        ThemeStyle t = null;
        List list = ClipDbManager.getInstance().queryAll(ThemeStyle.class);
        if (list != null) {
            int length = list.size();
            for (int j = 0; j < length; j++) {
                ThemeStyle themeStyle = (ThemeStyle) list.get(j);
                if (url.equals(themeStyle.groupName)) {
                    t = themeStyle;
                }
            }
        }
        return t != null;
    }

    @Override
    public final int getItemCount() {
        return count;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 0 only occurs at position 0, so this branch creates the pager section.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.skin_head_layout, null, false);
            viewHolder = new TopViewHolder(view);
            ((TopViewHolder) viewHolder).pagerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            cardAdapter = new CardAdapter(context);
            ((TopViewHolder) viewHolder).pagerView.setAdapter(cardAdapter);
            pagerHelper = new CardScaleHelper();

            // attach the card helper and its snap helper to the pager
            pagerHelper.attachToRecyclerView(((TopViewHolder) viewHolder).pagerView);
        } else if (viewType == 1) {
            // Types 1 and 2 share layout_recycle_item and differ only in holder class, which
            // onBindViewHolder uses to pick the grid to build.
            View view = inflater.inflate(R.layout.layout_recycle_item, null, false);
            viewHolder = new ImageViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.layout_recycle_item, null, false);
            viewHolder = new GifViewHolder(view);
        } else {
            // Any other type gets a gif holder; with count at 3 this branch is not reached.
            View view = inflater.inflate(R.layout.layout_recycle_item, null, false);
            viewHolder = new GifViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TopViewHolder) {
            // An empty animBeans leaves the pager section unbound, so it stays empty until the
            // list is filled and the adapter refreshed.
            if (animBeans.size() != 0) {
                TopViewHolder holder = (TopViewHolder) viewHolder;
                // The list is shared by reference, so the card adapter sees later changes to
                // animBeans after its next refresh.
                cardAdapter.animBeans = animBeans;
                cardAdapter.notifyDataSetChanged();
                // Resetting to 0 makes the title, description and button set below describe the
                // first card.
                pagerHelper.setCurrentItemPos(0);
                // Removing the previous listener first keeps rebinding from stacking listeners on
                // the same pager, which would fire the callbacks several times per stop.
                if (holder.pageListener != null) {
                    holder.pagerView.removeOnScrollListener(holder.pageListener);
                }
                holder.pageListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // 0 is RecyclerView.SCROLL_STATE_IDLE, so the labels update once the pager
                        // comes to rest on a card, after onPageSelected has been called.
                        if (newState == 0) {
                            clickListener.onPageSelected();
                            ImageItem.DataBean.AnimBean imageBean = animBeans.get(pagerHelper.getCurrentItemPos());
                            holder.title.setText(imageBean.getTitle());
                            holder.description.setText(imageBean.getDes());
                            if (containsUrl(imageBean.getUrl())) {
                                holder.downButton.setText(R.string.open);
                            } else {
                                holder.downButton.setText(R.string.down);
                            }
                        }
                    }
                };
                holder.pagerView.addOnScrollListener(holder.pageListener);

                downButton = holder.downButton;
                holder.downButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the pager's current entry when tapped, not at bind time.
                        ImageItem.DataBean.AnimBean imageBean = animBeans.get(pagerHelper.getCurrentItemPos());
                        clickListener.onAnimClick(imageBean);
                    }
                });

                cardAdapter.listener = new CardAdapter.itemClickListener() {
                };
                holder.title.setText(animBeans.get(pagerHelper.getCurrentItemPos()).getTitle());
                holder.description.setText(animBeans.get(pagerHelper.getCurrentItemPos()).getDes());
                // The button shows "open" for a stored entry and "down" otherwise.
                if (containsUrl(animBeans.get(pagerHelper.getCurrentItemPos()).getUrl())) {
                    holder.downButton.setText(R.string.open);
                } else {
                    holder.downButton.setText(R.string.down);
                }
            }
        }else if (viewHolder instanceof ImageViewHolder) {
            if (imageBeans.size()!=0) {
                ImageViewHolder holder = (ImageViewHolder) viewHolder;
                List<ImageItem.DataBean.ImageBean> images = imageBeans;
                // Each bind builds a new three-column manager and a new RvGridAdapter;
                // auto-measure with nested scrolling off lets the grid size itself to its full
                // content inside the outer list.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
                gridLayoutManager.setAutoMeasureEnabled(true);
                holder.recyclerView.setLayoutManager(gridLayoutManager);
                holder.recyclerView.setNestedScrollingEnabled(false);
                // Checking the count adds the 20dp spacing decoration only once, since a recycled
                // holder keeps its decorations and repeated binds would widen the gaps.
                if (holder.recyclerView.getItemDecorationCount() == 0) holder.recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_20dp)));
                holder.recyclerView.setHasFixedSize(true);
                imageAdapter = new RvGridAdapter(context);
                holder.recyclerView.setAdapter(imageAdapter);
                imageAdapter.images = images;
                imageAdapter.notifyDataSetChanged();

                holder.titleView.setBackgroundResource(R.mipmap.ic_green);
                holder.titleView.setText(R.string.image);

                // Taps in the image grid go out through onImageClick with the tapped bean and its
                // ItemDownView; clickListener must be set by then.
                imageAdapter.itemClickListener = new RvGridAdapter.onItemClickListener() {
                    @Override
                    public void onClick(ImageItem.DataBean.ImageBean imageBean, ItemDownView view) {
                        clickListener.onImageClick(imageBean, view);
                    }
                };
            }
        } else if (viewHolder instanceof GifViewHolder) {
            if (gifBeans.size()!=0) {
                GifViewHolder holder = (GifViewHolder) viewHolder;
                List<ImageItem.DataBean.GifBean> gifs = gifBeans;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
                gridLayoutManager.setAutoMeasureEnabled(true);
                holder.recyclerView.setLayoutManager(gridLayoutManager);
                holder.recyclerView.setNestedScrollingEnabled(false);
                // Same single-decoration guard as the image grid.
                if (holder.recyclerView.getItemDecorationCount() == 0) holder.recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_20dp)));
                holder.recyclerView.setHasFixedSize(true);
                gifAdapter = new GifGridAdapter(context);
                holder.recyclerView.setAdapter(gifAdapter);
                gifAdapter.gifs = gifs;
                gifAdapter.notifyDataSetChanged();

                holder.titleView.setBackgroundResource(R.mipmap.ic_yellow);
                holder.titleView.setText(R.string.gif);

                // Gif taps go out through onGifClick in the same way.
                gifAdapter.clickListener = new GifGridAdapter.onItemClickListener() {
                    @Override
                    public void onClick(ImageItem.DataBean.GifBean gifBean, ItemDownView view) {
                        clickListener.onGifClick(gifBean, view);
                    }
                };
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Using the position as the type gives each of the three sections its own holder kind and
        // keeps them from being recycled into one another.
        return position;
    }


    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The layout manager is kept only when it is a MyStaggerGrildLayoutManger; otherwise the
        // field stays null.
        if (layoutManager instanceof MyStaggerGrildLayoutManger) {
            this.layoutManager = (MyStaggerGrildLayoutManger) layoutManager;
        }
        //设置滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Glide requests are paused while the list settles after a fling and resumed in
                // every other state, idle or dragging; exceptions from resuming are ignored.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(context).pauseRequests();
                } else {
                    try {
                        Glide.with(context).resumeRequests();
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    /**
     * Callbacks the owner implements: onPageSelected when the pager comes to rest, and one click
     * callback per section with the tapped entry.
     */
    public interface onItemClickListener {
        void onPageSelected();

        void onGifClick(ImageItem.DataBean.GifBean gifBean, ItemDownView view);

        void onImageClick(ImageItem.DataBean.ImageBean imageBean, ItemDownView view);

        void onAnimClick(ImageItem.DataBean.AnimBean imageBean);
    }

    /**
     * Holds the pager, its listener from the last bind, and the title, description and button
     * shown under it.
     */
    public class TopViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView pagerView;
        RecyclerView.OnScrollListener pageListener;
        TextView title;
        TextView description;
        DownButton downButton;
        public final ImageView image;

        public TopViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
            pagerView = (RecyclerView) view.findViewById(R.id.skin_pager);
            title = (TextView) view.findViewById(R.id.anim_title);
            description = (TextView) view.findViewById(R.id.anim_des);
            this.downButton = (DownButton) view.findViewById(R.id.down_anim);

        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView titleView;

        public ImageViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.skin_recycler);
            titleView = (TextView) view.findViewById(R.id.item_title);
        }
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView titleView;

        public GifViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.skin_recycler);
            titleView = (TextView) view.findViewById(R.id.item_title);
        }
    }
}
