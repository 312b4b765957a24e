/*
 * Draws a rule-of-thirds grid of faint lines and a centred white hint sentence that turns with
 * device rotation. onMeasure caches the size, setRotation stores the angle and redraws, and onDraw
 * draws the grid unrotated, then rotates the canvas about the centre for the text only.
 */
package com.cyleto.maxtouch.translate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyleto.maxtouch.utils.DisplayUtils;

public class NoticeView extends View{

    /**
     * Cached in onMeasure; both are 0 before the first measure, so nothing visible is drawn until
     * then.
     */
    private int viewWidth, viewHeight;
    private Context context;
    private Paint linePaint, textPaint;
    private int rotation = 0;

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        // The leading 33 is the alpha byte, about a fifth of full opacity, which keeps the grid
        // faint over the preview.
        linePaint.setColor(Color.parseColor("#33f6f6f6"));

        textPaint = new Paint();
        textPaint.setStrokeWidth(DisplayUtils.dip2px(this.context, 3.0F));
        textPaint.setTextSize(DisplayUtils.dip2px(this.context, 15.0F));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer thirds: a 900-pixel-wide view gets vertical lines at x = 300 and 600.
        canvas.drawLine(viewWidth/3, 0, viewWidth/3, viewHeight, linePaint);
        canvas.drawLine(viewWidth*2/3, 0, viewWidth*2/3, viewHeight, linePaint);
        canvas.drawLine(0, viewHeight/3, viewWidth, viewHeight/3, linePaint);
        canvas.drawLine(0, viewHeight*2/3, viewWidth, viewHeight*2/3, linePaint);
        // Rotating after the lines keeps the grid fixed while only the hint text turns.
        canvas.rotate(rotation, viewWidth/2, viewHeight/2);
        canvas.drawText("Photographing parallel to a reference line", viewWidth/2, viewHeight/2, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        invalidate();
    }
}
