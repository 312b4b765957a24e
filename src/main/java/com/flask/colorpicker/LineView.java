/*
 * Draws one anti-aliased horizontal line across the view's full width at its vertical middle, in a
 * set color and stroke width. Each setter stores its value and calls invalidate, so onDraw
 * reapplies color and width to the shared paint on every repaint. Views inflated from XML keep
 * black and width 50.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View {
    private Paint paint = new Paint();
    private int color = Color.BLACK;
    private float lineWidth = 50;

    public LineView(Context context,int color) {
        super(context);
        this.color = color;
        invalidate();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getLineWidth(){return lineWidth;}

    @Override
    protected void onDraw(Canvas canvas){
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLine(0,getHeight()/2,getWidth(),getHeight()/2,paint);
    }

    public void setColor(int color){
        this.color = color;
        invalidate();
    }



    public void setWidth(float width){
        // Scales by 50, so width 1 gives a 50-pixel stroke; the builder passes textSize/50, which
        // makes the stroke equal textSize.
        lineWidth = 50*width;

        invalidate();
    }
}
