/*
 * Provides a staggered grid layout manager whose smooth scrolls use a linear scroller with a speed
 * set by speedScale.
 */
package com.cyleto.maxtouch.shop.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class MyStaggerGrildLayoutManger extends StaggeredGridLayoutManager {
    /**
     * This field is never reassigned in this class, so it stays at 1.
     */
    private float speedScale = 1f;

    public MyStaggerGrildLayoutManger(
            Context context,
            int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public final void smoothScrollToPosition(
            RecyclerView recyclerView, RecyclerView.State state,
            int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected final float calculateSpeedPerPixel(
                    DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel. With speedScale 1 and density 3, each pixel
                // takes about 0.33 ms, so a 900 px scroll lasts about 300 ms; a larger speedScale
                // makes the scroll slower.
                return MyStaggerGrildLayoutManger.this.speedScale / displayMetrics.density;
            }

            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                return null;
            }
        };
        // position is assigned before the scroller is handed to startSmoothScroll.
        scroller.setTargetPosition(position);
        this.startSmoothScroll(scroller);
    }
}
