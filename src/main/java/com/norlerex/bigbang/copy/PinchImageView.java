package com.norlerex.bigbang.copy;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image to the width and lets the user pinch to zoom and drag to pan;
 * a single tap still reaches the click listener.
 */
public class PinchImageView extends ImageView {
    private final Matrix imageMatrix = new Matrix();
    private float scale = 1f;
    private float minScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(minScale, Math.min(scale * factor, minScale * 8f));
                factor = target / scale;
                scale = target;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                imageMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set an image before the fields exist.
        if (imageMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        imageMatrix.reset();
        Drawable d = getDrawable();
        int w = getWidth();
        if (d != null && w > 0 && d.getIntrinsicWidth() > 0) {
            minScale = (float) w / d.getIntrinsicWidth();
            imageMatrix.setScale(minScale, minScale);
        } else {
            minScale = 1f;
        }
        scale = minScale;
        applyMatrix();
    }

    /**
     * Keeps the image from sliding past its edges: a side smaller than the view stays at the
     * view's start, a larger one never shows a gap.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            float[] v = new float[9];
            imageMatrix.getValues(v);
            float iw = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
            float ih = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
            float dx = 0, dy = 0;
            float x = v[Matrix.MTRANS_X], y = v[Matrix.MTRANS_Y];
            if (iw <= getWidth()) {
                dx = (getWidth() - iw) / 2 - x;
            } else if (x > 0) {
                dx = -x;
            } else if (x + iw < getWidth()) {
                dx = getWidth() - (x + iw);
            }
            if (ih <= getHeight()) {
                dy = -y;
            } else if (y > 0) {
                dy = -y;
            } else if (y + ih < getHeight()) {
                dy = getHeight() - (y + ih);
            }
            imageMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
