/*
 * Draws two trim handles over a strip and lets the user drag them, reporting each handle's
 * position as a percentage to registered listeners. Each TrimHandle keeps its pixel offset in
 * positionY, its percentage in positionX and the last touch x in scale. onMeasure computes the
 * track end maxX, and on first layout it places handle 0 at 0 and handle 1 at maxX. onTouchEvent
 * picks the handle under the finger and moves it by the finger delta within bounds. updateThumb
 * then turns the new offset into a percentage. onDraw shades the regions outside the handles, then
 * draws the handle bitmaps.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyleto.maxtouch.utils.DisplayUtils;
import com.zeroapp.maxtouch.R;

import java.util.List;

public class RangeSeekBarView extends View {
    @SuppressWarnings("unused")
    private static final String TAG = RangeSeekBarView.class.getSimpleName();
    private final Paint shadowPaint = new Paint();
    private final Paint linePaint = new Paint();
    /**
     * Index of the handle being dragged, or -1 after a down event that hits none.
     */
    private int selectedThumb = 0;
    /**
     * Percentage span; on first layout, handle i gets positionX = 100 * i.
     */
    private float valueRange;
    List<TrimHandle> thumbs;
    private float minX;
    /**
     * Pixel bounds for positionY. maxX is the view width minus one handle width, so the right
     * handle's bitmap ends at the view edge.
     */
    private float maxX;
    List<OnRangeChangeListener> listeners;
    private Context context;
    private float thumbWidth;
    private float thumbTouchWidth;
    private int thumbHeight;
    private int viewWidth;
    /**
     * True until the first onMeasure places the handles; later measures keep the user's positions.
     */
    private boolean needsLayout;
    /**
     * < 拖动的最小间距
     */
    float minGap;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        this.context = context;
        Resources resources = getResources();
        // Touch handling reads a handle's index field and then calls thumbs.get with it, so each
        // handle's index must equal its list position.
        thumbs = TrimHandle.createHandles(resources);
        thumbWidth = DisplayUtils.dpToPx(this.context, 20);
        thumbTouchWidth = DisplayUtils.dpToPx(this.context, 40);
        valueRange = 100f;
        thumbHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
        setFocusable(true);
        setFocusableInTouchMode(true);
        needsLayout = true;
        int shadowColor = ContextCompat.getColor(getContext(), R.color.shadow_color);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setAlpha(177);
        int lineColor = ContextCompat.getColor(getContext(), R.color.line_color);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(200);
    }

    /**
     * Stores the pixel offset, then turns it into a percentage of maxX, adjusted for the handle
     * width. With maxX 800 and thumbWidth 20, a left handle at 400 gives f2 50 plus
     * 20*50/100*100/800 = 1.25, so 51.25. A right handle at 400 gives 50 - 50*20/100*100/800 =
     * 48.75.
     */
    private void updateThumb(int i, float f) {
        thumbs.get(i).positionY = f;
        if (i < thumbs.size() && !thumbs.isEmpty()) {
            TrimHandle thumb = thumbs.get(i);
            float f2 = thumb.positionY * 100f / maxX;

            if (i == 0) {
                thumb.positionX = f2 + thumbWidth * f2 / 100f * 100f / maxX;
            } else {
                thumb.positionX = f2 - (100f - f2) * thumbWidth / 100f * 100f / maxX;
            }
            f2 = thumb.positionX;
            if (listeners != null) {
                for (OnRangeChangeListener listener : listeners) {
                    listener.onRangeChanged(i, f2);
                }
            }
        }
        invalidate();
    }

    /**
     * The left handle shifts right by the left padding and the right handle shifts left by the
     * right padding; both sit at the top padding.
     */
    private void drawThumbs(Canvas canvas) {
        if (!thumbs.isEmpty()) {
            for (TrimHandle thumb : thumbs) {
                if (thumb.index == 0) {
                    canvas.drawBitmap(thumb.bitmap, thumb.positionY + ((float) getPaddingLeft()), (float) getPaddingTop(), null);
                } else {
                    canvas.drawBitmap(thumb.bitmap, thumb.positionY - ((float) getPaddingRight()), (float) getPaddingTop(), null);
                }
            }
        }
    }

    /**
     * In both calls thumb1 is the left handle and thumb2 the right. When the left handle moves
     * left (z true, f < 0) and the gap exceeds minGap, the right handle is set exactly minGap past
     * the left's new offset. When the right handle moves right (z false, f > 0), the left handle
     * is set minGap before the right's new offset.
     */
    private void pushThumbs(TrimHandle thumb1, TrimHandle thumb2, float f, boolean z) {
        if (!z || !(f < 0f)) {
            if (!z && f > 0f && ((thumb2.positionY + f) - thumb1.positionY > minGap)) {
                thumb1.positionY = (thumb2.positionY + f) - minGap;
                updateThumb(0, thumb1.positionY);
            }
        } else if ((thumb2.positionY - (thumb1.positionY + f)) > minGap) {
            thumb2.positionY = (thumb1.positionY + f) + minGap;
            updateThumb(1, thumb2.positionY);
        }
    }

    final void notifyThumbReleased() {
        if (listeners != null) {
            for (OnRangeChangeListener ignored : listeners) {
            }
        }
    }

    public List<TrimHandle> getThumbs() {
        return thumbs;
    }

    /**
     * Shades from thumbWidth to the left handle's right edge, and from the right handle's offset
     * to the view width minus thumbWidth. Each rectangle is drawn only when its handle has left
     * its end of the track.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!thumbs.isEmpty()) {
            for (TrimHandle thumb : thumbs) {
                float f2;
                if (thumb.index == 0) {
                    f2 = thumb.positionY + ((float) getPaddingLeft());
                    if (f2 > minX) {
                        canvas.drawRect(new Rect((int) thumbWidth, 0, (int) (f2 + thumbWidth), thumbHeight), shadowPaint);
                    }
                } else {
                    f2 = thumb.positionY - ((float) getPaddingRight());
                    if (f2 < maxX) {
                        canvas.drawRect(new Rect((int) f2, 0, (int) (((float) viewWidth) - thumbWidth), thumbHeight), shadowPaint);
                    }
                }
            }
        }
        drawThumbs(canvas);
    }

    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Width resolves against the parent's spec; height asks for padding plus thumbHeight. minX
        // and maxX are recomputed on every measure.
        viewWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), i, 1);
        int resolveSizeAndState = resolveSizeAndState(getPaddingBottom() + getPaddingTop() + thumbHeight, i2, 1);
        setMeasuredDimension(viewWidth, resolveSizeAndState);
        minX = 0.0f;
        maxX = ((float) viewWidth) - thumbWidth;
        if (needsLayout) {
            for (int index = 0; index < thumbs.size(); index++) {
                TrimHandle thumb = thumbs.get(index);
                // Handle 0 gets percentage 0 at pixel 0; handle 1 gets valueRange (100) at maxX.
                thumb.positionX = valueRange * ((float) index);
                thumb.positionY = maxX * ((float) index);
            }
            thumbs.get(selectedThumb);
            if (listeners != null) {
                for (OnRangeChangeListener listener : listeners) {
                }
            }
            needsLayout = false;
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean z = false;
        float x = motionEvent.getX();
        TrimHandle thumb;
        int index;
        float f;
        TrimHandle thumb2;
        float f2;
        switch (motionEvent.getAction()) {
            // Actions 0, 1 and 2 are MotionEvent down, up and move.
            case 0:
                index = -1;
                if (!thumbs.isEmpty()) {
                    for (int index1 = 0; index1 < thumbs.size(); index1++) {
                        f = thumbs.get(index1).positionY + thumbWidth;

                        // A hit needs x within positionY to positionY + thumbWidth. If both
                        // handles match, the later one in the list wins.
                        if (x >= thumbs.get(index1).positionY && x <= f) {
                            index = thumbs.get(index1).index;
                        }
                    }
                }
                selectedThumb = index;
                if (selectedThumb != -1) {
                    z = true;
                    thumb = thumbs.get(selectedThumb);
                    // scale records the touch x, so each move applies only the delta since the
                    // last event.
                    thumb.scale = x;
                    if (listeners != null) {
                        for (OnRangeChangeListener listener : listeners) {
                        }
                    }
                }
                break;
            case 1:
                if (selectedThumb != -1) {
                    z = true;
                    thumb = thumbs.get(selectedThumb);
                    notifyThumbReleased();
                }
                break;
            case 2:
                z = true;
                thumb = thumbs.get(selectedThumb);
                index = 0;
                if (selectedThumb == 0) {
                    index = 1;
                }


                thumb2 = thumbs.get(index);
                // f is the finger delta and f2 the proposed offset. For example, a handle at 100
                // with scale 110 and x 130 gives f 20 and f2 120.
                f = x - thumb.scale;
                f2 = thumb.positionY + f;

                if (selectedThumb == 0) {
                    // The left handle stops one handle width before the right handle, and at minX.
                    // Neither clamp updates scale, so the next delta is measured from the earlier
                    // touch.
                    if ((thumb.width + f2) >= thumb2.positionY) {
                        thumb.positionY = thumb2.positionY - thumb.width;
                    } else if (f2 <= minX) {
                        thumb.positionY = minX;
                    } else {


                        pushThumbs(thumb, thumb2, f, true);
                        thumb.positionY += f;
                        thumb.scale = x;
                    }
                } else if (f2 <= thumb2.positionY + thumb2.width) {
                    thumb.positionY = thumb2.positionY + thumb.width;
                } else if (f2 >= maxX) {
                    thumb.positionY = maxX;
                } else {

                    pushThumbs(thumb2, thumb, f, false);
                    thumb.positionY += f;
                    thumb.scale = x;
                }
                // Clamped positions also go through updateThumb, so listeners receive the boundary
                // value.
                updateThumb(selectedThumb, thumb.positionY);
                invalidate();
                break;

            default:
                break;
        }
        return z;


    }
}
