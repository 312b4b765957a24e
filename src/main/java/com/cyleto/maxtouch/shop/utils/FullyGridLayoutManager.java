/*
 * Measures a grid RecyclerView to the size of its content. onMeasure measures a single child and
 * stores its size, margins included, in the shared childSize array. It multiplies that size by the
 * number of grid lines along the scroll axis and by the span count across it. An exact size from
 * the parent then overrides either computed dimension.
 */
package com.cyleto.maxtouch.shop.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Holds the last measured child width at index 0 and height at index 1, margins included. It
     * persists across onMeasure calls, so a null view or a caught exception leaves the previous
     * values in use, starting from 0.
     */
    private int[] childSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int count = this.getItemCount();
        int spanCount = getSpanCount();
        int i = 0;
        while (i < count) {
            int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int itemHeightSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int[] size = this.childSize;
            if (i < this.getItemCount()) {
                try {
                    // every item is sized from the first child
                    View view = recycler.getViewForPosition(0);
                    if (view != null) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        view.measure(
                                ViewGroup.getChildMeasureSpec(
                                        itemWidthSpec,
                                        this.getPaddingLeft() + this.getPaddingRight(),
                                        params.width
                                ), ViewGroup.getChildMeasureSpec(
                                        itemHeightSpec,
                                        this.getPaddingTop() + this.getPaddingBottom(),
                                        params.height
                                )
                        );
                        size[0] = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                        size[1] = view.getMeasuredHeight() + params.bottomMargin + params.topMargin;
                        // Returning the measured view to the recycler puts it back in the pool
                        // that layout draws from.
                        recycler.recycleView(view);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            // With 7 items, spanCount 3 and a 100x50 child, indices 0, 3 and 6 each add width,
            // giving 300x150. The else branch gives 100x150.
            if(this.getOrientation() == 0) {
                // i % spanCount == 0 marks the first item of each new line, so each full or
                // partial line adds one child length along the scroll axis.
                if(i % spanCount == 0) {
                    width += this.childSize[0];
                }
                if(i == 0) {
                    // Orientation 0 is horizontal, so the cross axis holds at most spanCount rows,
                    // capped by the item count: 2 items with spanCount 3 give twice the child
                    // height.
                    height = this.childSize[1] * Math.min(spanCount, count);
                }
            } else {
                height = i % spanCount == 0 ? height + this.childSize[1] : height;
                // In vertical mode the width is the width of a single child, not spanCount of
                // them.
                width = i == 0 ? this.childSize[0] : width;
            }


            ++i;
        }

        switch(widthMode) {
            // 1073741824 is View.MeasureSpec.EXACTLY. An exact parent width such as 720 replaces
            // the computed width, while AT_MOST and UNSPECIFIED keep the content width even when
            // it is larger than widthSize.
            case 1073741824: {
                width = widthSize;
                break;
            }
            default:
                break;
        }

        switch(heightMode) {
            // The same rule applies to height: only an exact spec overrides the content height.
            case 1073741824: {

                height = heightSize;
                break;
            }
            default:
                break;
        }

        this.measuredHeight = height;
        this.measuredWidth = width;
        // setMeasuredDimension must be called from onMeasure, and the two fields keep a copy of
        // the final size.
        setMeasuredDimension(width, height);
    }
}
