/*
 * A full-screen overlay lets the user draw, move, resize and clear a rectangular selection by
 * touch, and it reports each change. Touches edit cropRect in onTouchEvent, and every change goes
 * through updateHandles. updateHandles rebuilds the five hit areas from cropRect, passes cropRect
 * to the registered RectCallback and requests a redraw. onDraw dims the view and marks the
 * selection with a light fill and corner brackets, or draws nothing while the rectangle is all
 * zero. A drag that starts on no handle draws a new selection until some handle has been dragged,
 * and a short tap off the handles clears it.
 */
package com.cyleto.maxtouch.translate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyleto.maxtouch.utils.DisplayUtils;

public class PickImgAreaView extends View {
    /**
     * Selection in view coordinates, where all four edges at zero means no selection. The same
     * object is handed to the callback, so receivers see later edits to it.
     */
    private RectF cropRect = new RectF();
    /**
     * Corner hit areas are squares of cornerSize inside each corner of cropRect, and only
     * updateHandles rebuilds them.
     */
    private RectF topLeftHandle = new RectF();
    private RectF topRightHandle = new RectF();
    private RectF bottomLeftHandle = new RectF();
    private RectF bottomRightHandle = new RectF();
    /**
     * Hit area for dragging the whole rectangle is cropRect inset by cornerSize on every side.
     * When the rectangle is narrower or shorter than twice cornerSize, this area is inverted and
     * contains no point.
     */
    private RectF moveHandle = new RectF();

    /**
     * Current selection size, refreshed by syncSizeFromRect after each resize or new drawing. The
     * move case clamps with these values, so they must match cropRect.
     */
    private float rectWidth = 300, rectHeight = 180;
    private float cornerSize = 40;
    private float strokeWidth = 4;
    private float cornerLength = 20;
    /**
     * Smallest width and height a corner drag may leave.
     */
    private float minSize = 100;

    private RectCallback rectCallback;
    /**
     * Hit area the current gesture started on: one of the handle constants below, or -1 for none.
     */
    private int activeHandle = -1;

    private float touchDownX, touchDownY;
    /**
     * Value returned from onTouchEvent. It is true from ACTION_DOWN, so the rest of the gesture is
     * delivered here, and false again after ACTION_UP.
     */
    private boolean touchActive;

    private final int handleMove = 0;
    private final int handleTopLeft = 1;
    private final int handleTopRight = 2;
    private final int handleBottomLeft = 3;
    private final int handleBottomRight = 4;
    /**
     * Set once a handle has been dragged. While it is false, drags off the handles draw a fresh
     * rectangle; only the clearing tap resets it.
     */
    private boolean moved = false;
    private Paint borderPaint;
    private Paint maskPaint;
    interface RectCallback {
        void onRectChanged(RectF rect);
    }

    public PickImgAreaView(Context context) {
        super(context);
    }

    /**
     * Must run after every change to cropRect, because the hit areas are recomputed only here and
     * this is where the callback and the redraw happen. Example with cornerSize 25 and cropRect
     * (100, 200, 400, 350): moveHandle becomes (125, 225, 375, 325) and the top-right square
     * becomes (375, 200, 400, 225).
     */
    private void updateHandles() {
        moveHandle.left = cropRect.left + cornerSize;
        moveHandle.right = cropRect.right - cornerSize;
        moveHandle.top = cropRect.top + cornerSize;
        moveHandle.bottom = cropRect.bottom - cornerSize;
        topLeftHandle.left = cropRect.left; topLeftHandle.top = cropRect.top;
        topLeftHandle.right = topLeftHandle.left + cornerSize; topLeftHandle.bottom = topLeftHandle.top + cornerSize;

        topRightHandle.top = cropRect.top; topRightHandle.bottom = topRightHandle.top + cornerSize;
        topRightHandle.right = cropRect.right; topRightHandle.left = topRightHandle.right - cornerSize;

        bottomLeftHandle.left = cropRect.left; bottomLeftHandle.bottom = cropRect.bottom;
        bottomLeftHandle.right = bottomLeftHandle.left + cornerSize; bottomLeftHandle.top = bottomLeftHandle.bottom - cornerSize;

        bottomRightHandle.bottom = cropRect.bottom; bottomRightHandle.right = cropRect.right;
        bottomRightHandle.top = bottomRightHandle.bottom - cornerSize; bottomRightHandle.left = bottomRightHandle.right - cornerSize;

        if(rectCallback != null) {
            rectCallback.onRectChanged(cropRect);
        }
        invalidate();
    }

    private void syncSizeFromRect() {
        rectWidth = cropRect.right - cropRect.left;
        rectHeight = cropRect.bottom - cropRect.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An all-zero rectangle means no selection, so the view goes transparent and draws nothing
        // else.
        if(cropRect.top == 0 && cropRect.left == 0 && cropRect.right == 0 && cropRect.bottom == 0) {
            setBackgroundColor(Color.parseColor("#00000000"));
            return;
        }
        // With a selection, the background dims the whole view and the selection gets a light
        // translucent fill on top.
        setBackgroundColor(Color.parseColor("#80000000"));
        canvas.drawRect(cropRect, maskPaint);
        // Eight strokes of cornerLength, two per corner, form an L-shaped mark at each corner; no
        // full border is drawn.
        canvas.drawLine(cropRect.left, cropRect.top + cornerLength, cropRect.left, cropRect.top, borderPaint);
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left + cornerLength, cropRect.top, borderPaint);
        canvas.drawLine(cropRect.right - cornerLength, cropRect.top, cropRect.right, cropRect.top, borderPaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.top + cornerLength, borderPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom - cornerLength, cropRect.right, cropRect.bottom, borderPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom, cropRect.right - cornerLength, cropRect.bottom, borderPaint);
        canvas.drawLine(cropRect.left + cornerLength, cropRect.bottom, cropRect.left, cropRect.bottom, borderPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.left, cropRect.bottom - cornerLength, borderPaint);
    }

    /**
     * Bounds for moving the selection, and the size this view measures to. The constructor sets
     * the screen size, and the activity replaces it with the scaled image size.
     */
    int viewWidth;
    int viewHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super measured with viewWidth by viewHeight, ignoring the parent's
        // constraints.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Time of an ACTION_DOWN that hit no handle; ACTION_UP uses it to tell a tap from a drag.
     */
    private long downTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // The move area is tested before the corners. The areas do not overlap, since
                // moveHandle is inset by exactly cornerSize.
                if(moveHandle.contains(touchDownX, touchDownY)) {
                    touchActive = true;
                    activeHandle = handleMove;
                } else if(topLeftHandle.contains(touchDownX, touchDownY)) {
                    touchActive = true;
                    activeHandle = handleTopLeft;
                } else if(topRightHandle.contains(touchDownX, touchDownY)) {
                    touchActive = true;
                    activeHandle = handleTopRight;
                } else if(bottomLeftHandle.contains(touchDownX, touchDownY)) {
                    touchActive = true;
                    activeHandle = handleBottomLeft;
                } else if(bottomRightHandle.contains(touchDownX, touchDownY)) {
                    touchActive = true;
                    activeHandle = handleBottomRight;
                }else {
                    activeHandle = -1;
                    touchActive = true;
                    downTime = System.currentTimeMillis();
                }
                // Offsets in ACTION_MOVE are measured from the previous event, not from the
                // touch-down point.
                lastX = touchDownX;
                lastY = touchDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle == handleTopLeft || activeHandle == handleTopRight || activeHandle == handleBottomLeft || activeHandle == handleBottomRight || activeHandle == handleMove) {
                    moved = true;
                    float newX = event.getX();
                    float offsetX = newX - lastX;
                    float newY = event.getY();
                    float offsetY = newY - lastY;
                    lastX = newX;
                    lastY = newY;
                    if(activeHandle == handleMove) {
                        // Moving keeps the size and clamps the top-left corner so the whole
                        // rectangle stays within viewWidth by viewHeight. Example: with viewWidth
                        // 576 and rectWidth 200, dragging left to 420 gives 420 + 200 > 576, so
                        // left becomes 376 and right becomes 576.
                        cropRect.left = cropRect.left + offsetX;
                        cropRect.top = cropRect.top + offsetY;
                        if(cropRect.left < 0) {
                            cropRect.left = 0;
                        } else if(cropRect.left + rectWidth > viewWidth) {
                            cropRect.left = viewWidth - rectWidth;
                        }
                        if(cropRect.top < 0) {
                            cropRect.top = 0;
                        } else if(cropRect.top + rectHeight > viewHeight) {
                            cropRect.top = viewHeight - rectHeight;
                        }
                        cropRect.right = cropRect.left + rectWidth;
                        cropRect.bottom = cropRect.top + rectHeight;
                    } else if(activeHandle == handleTopLeft) {
                        cropRect.left = offsetX + cropRect.left;
                        cropRect.top = cropRect.top + offsetY;
                        // Example with minSize 150 and right at 400: dragging left to 300 leaves a
                        // width of 100, so left is reset to 250.
                        if(cropRect.right - cropRect.left < minSize) {
                            cropRect.left = cropRect.right - minSize;
                        }
                        if(cropRect.bottom - cropRect.top < minSize) {
                            cropRect.top = cropRect.bottom - minSize;
                        }
                        syncSizeFromRect();
                    }else if(activeHandle == handleTopRight) {
                        cropRect.top = cropRect.top + offsetY;
                        cropRect.right = offsetX + cropRect.right;
                        if(cropRect.bottom - cropRect.top < minSize) {
                            cropRect.top = cropRect.bottom - minSize;
                        }
                        if(cropRect.right - cropRect.left < minSize) {
                            cropRect.right = cropRect.left + minSize;
                        }
                        syncSizeFromRect();
                    }else if(activeHandle == handleBottomLeft) {
                        cropRect.left = offsetX + cropRect.left;
                        cropRect.bottom = offsetY + cropRect.bottom;
                        if(cropRect.right - cropRect.left < minSize) {
                            cropRect.left = cropRect.right - minSize;
                        }
                        if(cropRect.bottom - cropRect.top < minSize) {
                            cropRect.bottom = cropRect.top + minSize;
                        }
                        syncSizeFromRect();
                    }else if(activeHandle == handleBottomRight) {
                        cropRect.right = offsetX + cropRect.right;
                        cropRect.bottom = offsetY + cropRect.bottom;
                        if(cropRect.right - cropRect.left < minSize) {
                            cropRect.right = cropRect.left + minSize;
                        }
                        if(cropRect.bottom - cropRect.top < minSize) {
                            cropRect.bottom = cropRect.top + minSize;
                        }
                        syncSizeFromRect();
                    }
                    updateHandles();
                }
                // No selection dragged yet: a drag down and to the right draws a new one
                if(moved==false){
                    // Both deltas must be over 50 px before anything changes. The rectangle is
                    // rebuilt from the touch-down point on every move, so it follows the finger.
                    // Because moved stays false, a later drag off the handles replaces it until
                    // some handle is dragged. Example: down at (100, 200) and now at (400, 350)
                    // gives (100, 200, 400, 350).
                    if(event.getX()- touchDownX <=50||event.getY()- touchDownY <=50){
                        return  touchActive;
                    }
                   cropRect.left=touchDownX;
                   cropRect.top=touchDownY;
                   cropRect.right=event.getX();
                   cropRect.bottom=event.getY();
                   syncSizeFromRect();
                   updateHandles();
                   return  touchActive;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A short tap outside the handles clears the selection
                if(activeHandle == -1 && System.currentTimeMillis()-downTime<300 && (event.getX()- touchDownX <=50||event.getY()- touchDownY <=50)){
                    cropRect.left=0;
                    cropRect.right=0;
                    cropRect.top=0;
                    cropRect.bottom=0;
                    moved=false;
                    updateHandles();
                }
                // Every gesture ends with no active handle, and returning false ends touch
                // tracking.
                activeHandle = -1;
                touchActive = false;
                break;
        }
        return touchActive;
    }

    /**
     * Pointer position of the previous ACTION_DOWN or handle-drag event.
     */
    private float lastX, lastY;

    /**
     * The callback receives cropRect itself on each change, not a copy.
     */
    public void setRectCallBack(RectCallback rectCallback) {
        this.rectCallback = rectCallback;
    }

    /**
     * Layout inflation uses this constructor. Sizes are converted from dp here, and the paints
     * that onDraw relies on are created only here.
     */
    public PickImgAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectWidth = DisplayUtils.dpToPx(context, 236);
        rectHeight = DisplayUtils.dpToPx(context, 87);
        minSize = DisplayUtils.dpToPx(context, 60);
        cornerSize = DisplayUtils.dpToPx(context, 25);
        strokeWidth = DisplayUtils.dpToPx(context, 2);
        cornerLength =  DisplayUtils.dpToPx(context, 10);
        // Screen size serves as the default bounds until the activity sets the image size.
        viewWidth= DisplayUtils.getScreenWidth(context);
        viewHeight= DisplayUtils.getScreenHeight(context);
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#ffe400"));
        borderPaint.setStrokeWidth(strokeWidth);
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#33ffffff"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }
}
