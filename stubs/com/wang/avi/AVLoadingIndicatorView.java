/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi, not served on Maven Central). The app only
 * places it in a layout and keeps a reference; this one draws a row of three dots whose size
 * pulses while it is shown.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frame;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#0288fa"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 4f;
        float max = Math.min(step, getHeight()) / 2f;
        for (int i = 0; i < 3; i++) {
            float grow = ((frame + i * 4) % 12) / 12f;
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, max * (0.4f + 0.6f * grow), paint);
        }
        if (getVisibility() == VISIBLE) {
            frame++;
            postInvalidateDelayed(80);
        }
    }
}
