/*
 * Turns raw touches on a RecyclerView into item taps and long presses. Each event passed to
 * onInterceptTouchEvent or onTouchEvent goes to a gesture detector, whose listener finds the child
 * under the touch point and hands its ViewHolder to onItemClick or onItemLongPress. Both hooks do
 * nothing here and can be overridden.
 */
package com.cyleto.maxtouch.gif.touch;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    RecyclerView recyclerView;

    public GestureTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    public void onItemLongPress(RecyclerView.ViewHolder viewHolder) {
    }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * Returning false leaves the event to the RecyclerView, so scrolling still works while the
     * detector only observes.
     */
    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void onItemClick(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A touch between items finds no child, and then no hook is called.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemClick(vh);
            }
            // Reports the tap as consumed by the detector whether or not an item was hit.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemLongPress(vh);
            }
        }
    }
}
