/*
 * Configures ItemTouchHelper so items can be swiped away and dragged, forwarding each move and
 * swipe to a MoveRemoveListener such as ImagePickerAdapter. Long-press dragging is off, so a drag
 * starts only if other code starts it on the helper. A swiped item fades as it travels. The
 * background captured on selection is restored in clearView, which then notifies the optional
 * ClearListener.
 */
package com.cyleto.maxtouch.gif.touch;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class SwipeDragCallback extends ItemTouchHelper.Callback
{
    /**
     * Any MoveRemoveListener can be given here; it receives the positions only.
     */
    private MoveRemoveListener adapter;
    private Drawable background = null;
    /**
     * -1 means nothing captured yet; 0 means the item had no background and will be reset to a
     * transparent color.
     */
    private int originalColor = -1;
    public ClearListener listener;

    public SwipeDragCallback(MoveRemoveListener moveremovelistener)
    {
        adapter = moveremovelistener;
    }

    @Override public int getMovementFlags(RecyclerView recyclerview, RecyclerView.ViewHolder viewholder)
    {
        // Grid drag flags 15 are UP|DOWN|LEFT|RIGHT with no swipe, so grid items cannot be swiped;
        // lists drag with UP|DOWN (3) and swipe START|END (48).
        if (recyclerview.getLayoutManager() instanceof GridLayoutManager)
        {
            return makeMovementFlags(15, 0);
        } else
        {
            return makeMovementFlags(3, 48);
        }
    }

    @Override public void onChildDraw(Canvas canvas, RecyclerView recyclerview, RecyclerView.ViewHolder viewholder, float f1, float f2, int i, boolean flag)
    {
        // State 1 is swiping: alpha falls linearly with horizontal distance, so on a
        // 400-pixel-wide item a 100-pixel swipe gives 0.75. Translation is set here instead of by
        // the superclass.
        if (i == 1)
        {
            float f3 = 1.0F - Math.abs(f1) / (float)viewholder.itemView.getWidth();
            viewholder.itemView.setAlpha(f3);
            viewholder.itemView.setTranslationX(f1);
            return;
        } else
        {
            super.onChildDraw(canvas, recyclerview, viewholder, f1, f2, i, flag);
            return;
        }
    }

    @Override public boolean isItemViewSwipeEnabled()
    {
        return true;
    }

    @Override public boolean isLongPressDragEnabled()
    {
        return false;
    }

    @Override public boolean onMove(RecyclerView recyclerview, RecyclerView.ViewHolder viewholder, RecyclerView.ViewHolder viewholder1)
    {
        int i = viewholder.getAdapterPosition();
        int j = viewholder1.getAdapterPosition();
        adapter.onItemMove(i, j);
        // Reports every move as accepted, even when the listener chose to ignore it.
        return true;
    }

    @Override public void onSwiped(RecyclerView.ViewHolder viewholder, int direction)
    {
        // The holder's current adapter position is the index passed on for removal.
        int i = viewholder.getAdapterPosition();
        adapter.onItemRemove(i);
    }

    @Override public void onSelectedChanged(RecyclerView.ViewHolder viewholder, int i)
    {
        // Captured only once per callback, from the first item whose state leaves 0 (idle), and
        // that value is reused for every later item.
        if (i != 0 && background == null && originalColor == -1)
        {
            Drawable drawable = viewholder.itemView.getBackground();
            if (drawable == null)
            {
                originalColor = 0;
            } else
            {
                background = drawable;
            }
        }
        super.onSelectedChanged(viewholder, i);
    }

    @Override public void clearView(RecyclerView recyclerview, RecyclerView.ViewHolder viewholder)
    {
        super.clearView(recyclerview, viewholder);
        // Undoes the fading applied while swiping.
        viewholder.itemView.setAlpha(1.0F);
        if (background != null)
        {
            viewholder.itemView.setBackgroundDrawable(background);
        }
        if (originalColor != -1)
        {
            viewholder.itemView.setBackgroundColor(originalColor);
        }
        // Called after every drag or swipe ends, once the view has been restored.
        if (listener != null)
        {
            listener.onItemClear();
        }
    }

    public static interface ClearListener
    {

        public abstract void onItemClear();
    }

    public static interface MoveRemoveListener
    {

        public abstract void onItemMove(int i, int j);

        public abstract void onItemRemove(int i);
    }
}
