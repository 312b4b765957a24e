/*
 * An overlay view that draws up to three marks for a screen-copy selection: the outline of a
 * target view, the yellow copy rectangle and a cross at the last touch point. Each mark has its
 * own alpha, so it is shown or hidden by alpha rather than by clearing its geometry. startSelect,
 * setCopyRect and showTouchPoint turn marks on and switch colors to yellow; reset restores blue
 * and empties copyRect, and clearAll also hides every mark. setCopyRect and setViewRecf use
 * postInvalidate, which may be called from a non-UI thread.
 */
package com.cyleto.maxtouch.clipboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlerex.bigbang.util.DensityUtil;
import com.zeroapp.maxtouch.R;

public class ScreenCopyView extends View {
    /**
     * Public and handed out by getCopyRect as the same instance, so callers that change it change
     * what is drawn.
     */
    public RectF copyRect = new RectF();
    private Rect viewRect = new Rect();
    private RectF selectionRect = new RectF();
    private Paint paint = new Paint();
    /**
     * All alphas start at 0, so nothing is visible until a setter raises them.
     */
    private int viewAlpha = 0;
    public int copyAlpha = 0, lineAlpha = 0;
    private float touchX = 0, touchY = 0;
    public int lineColor= getResources().getColor(R.color.sign_blue);
    private int viewColor = getResources().getColor(R.color.sign_blue);

    public ScreenCopyView(Context context) {
        super(context);
    }

    public ScreenCopyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenCopyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final synchronized void startSelect() {
        copyAlpha = 255;

        viewColor   =getResources().getColor(R.color.cut_yellow);
        lineColor   =getResources().getColor(R.color.cut_yellow);

        invalidate();
    }

    public final synchronized void showTouchPoint(float x, float y) {
        lineAlpha=255;
        touchX=x;
        touchY=y;
        invalidate();
    }

    public final synchronized void setCopyRect(float l, float t, float r, float b) {
        // A selection smaller than 30px in both directions selects the whole view
        if (r - l < 30 && b - t < 30) {
            copyRect.set(0, 0, getWidth(), getHeight());
        } else {
            copyRect.set(l, t, r, b);
        }

        copyAlpha = 255;
        lineColor   =getResources().getColor(R.color.cut_yellow);
        postInvalidate();
    }

    public final synchronized void selectAll() {
        copyRect.set(0, 0, getWidth(), getHeight());
        invalidate();
    }

    public final void reset() {
        viewAlpha = 0;
        viewColor=getResources().getColor(R.color.sign_blue);
        lineColor=getResources().getColor(R.color.sign_blue);

        // Hides the view outline and empties copyRect but leaves copyAlpha and lineAlpha as they
        // were.
        copyRect.set(0, 0, 0, 0);
        invalidate();
    }
    public final void clearAll() {
        viewRect.setEmpty();
        copyAlpha = 0;
        lineAlpha = 0;
        viewAlpha = 0;
        copyRect.set(0, 0, 0, 0);

        lineColor=getResources().getColor(R.color.sign_blue);
        viewColor=getResources().getColor(R.color.sign_blue);
        invalidate();
    }

    public RectF getCopyRect() {
        return copyRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(viewColor);
        paint.setAlpha(viewAlpha);
        canvas.drawRect(viewRect, paint);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // The copy rectangle is always yellow; viewColor and lineColor do not affect it.
        paint.setColor(getResources().getColor(R.color.cut_yellow));
        paint.setAlpha(copyAlpha);
        canvas.drawRect(copyRect, paint);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtil.dpToPx(4,getContext()));
        paint.setColor(lineColor);
        paint.setAlpha(lineAlpha);
        // The cross has arms 6dp long on each side of the touch point, drawn with a 4dp stroke.
        canvas.drawLine(touchX,touchY- DensityUtil.dpToPx(6,getContext()),touchX,touchY+ DensityUtil.dpToPx(6,getContext()),paint);
        canvas.drawLine(touchX- DensityUtil.dpToPx(6,getContext()),touchY,touchX+ DensityUtil.dpToPx(6,getContext()),touchY,paint);
    }

    public synchronized void setViewRecf(Rect r) {
        // Keeps the caller's Rect object itself, so later changes by the caller show on the next
        // draw, and clearAll's setEmpty empties that same object.
        viewRect = r;
        viewAlpha = 255;
        this.postInvalidate();
    }
}
