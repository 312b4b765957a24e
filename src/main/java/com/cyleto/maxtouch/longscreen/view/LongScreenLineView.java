/*
 * A custom View that keeps a solid-or-dashed flag set through setLineType but draws nothing, since
 * its onDraw is empty, and leaves measuring to the default View behaviour.
 */
package com.cyleto.maxtouch.longscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LongScreenLineView extends View {

    Paint linePaint = new Paint();

    private float halfHeight = getHeight()/2;
    private float halfWidth = getWidth()/2;
    private boolean showDashed = true;
    private boolean solidLine = true;

    /**
     * Only constructors that take an AttributeSet are declared, so the view cannot be built from a
     * Context alone.
     */
    public LongScreenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongScreenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

    }

    public void setLineType(boolean solid){
        solidLine = solid;
    }


}
