/*
 * Thin bar that draws one vertical marker for the playback position. A time in milliseconds maps
 * to x as barWidth * time / duration, and the position is clamped to the start..end range set by
 * setStartEnd. setDuration must be given a nonzero value before the other setters, and widths are
 * known only after measuring.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyleto.maxtouch.utils.DisplayUtils;

public class VideoProgressBar extends View {

    private Paint paint = new Paint();
    private int startPoi;
    private int endPoi;
    private int currentPoi;

    private float duration;

    private int barWidth;
    private int strokeWidth;
    private int barHeight;
    private float progressX;

    private float startX;
    private float endX;

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#ffc600"));
        paint.setAntiAlias(true);
        strokeWidth = DisplayUtils.dpToPx(context, 2f);
        progressX = 0f;
    }

    public final void setStartEnd(int start, int end) {
        startPoi = start;
        endPoi = end;
        startX = (barWidth * start / duration);
        endX = (barWidth * end / duration);
        // Resets the marker to the range start.
        progressX = startX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawRect(progressX, 0, progressX + strokeWidth, barHeight, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Subtracts the stroke so a marker at the end still fits. Example: 1004 px wide with a 4
        // px stroke gives barWidth 1000, and at 30000 of 60000 ms the marker sits at x 500.
        barWidth = getMeasuredWidth() - strokeWidth;
        barHeight = getMeasuredHeight();
    }

    public void setCurrentPoi(int currentPoi) {
        this.currentPoi = currentPoi;
        if (this.currentPoi < startPoi) {
            this.currentPoi = startPoi;
        } else if (this.currentPoi > endPoi) {
            this.currentPoi = endPoi;
        }
        progressX = (this.currentPoi * barWidth / duration);
        invalidate();
    }


    public void setDuration(float duration) {
        this.duration = duration;
    }
}
