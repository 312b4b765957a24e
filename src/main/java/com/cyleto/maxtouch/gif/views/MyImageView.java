/*
 * An ImageView that reports its measured width and height to one optional listener after every
 * measure pass, and a layout may run more than one pass.
 */
package com.cyleto.maxtouch.gif.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Custom ImageView that provides callback of it's size right after
 * measurement.
 *
 */

public class MyImageView extends ImageView {
    private MeasureListener measureListener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call must come first so that getMeasuredWidth and getMeasuredHeight return
        // this pass's values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null) {
            measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Replaces any previous listener; passing null stops the callbacks.
     */
    public void setOnMeasureListener(MeasureListener l) {
        measureListener = l;
    }

    /**
     * Callback given when this ImageView is measured.
     */
    public interface MeasureListener {
        void onMeasured(int w, int h);
    }
}
