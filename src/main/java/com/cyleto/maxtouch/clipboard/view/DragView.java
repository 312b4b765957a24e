/*
 * A LinearLayout used as a drag handle: each finger movement scrolls its parent view by the
 * opposite amount, so the parent's content follows the finger.
 */
package com.cyleto.maxtouch.clipboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DragView extends LinearLayout {
    private int lastX;
    private int lastY;

    public DragView(Context context) {
        super(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates keep the delta correct even while the parent's content moves
        // under the finger.
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: the finger moves from (100,200) to (110,195), giving offsets (10,-5);
                // scrollBy(-10,5) shifts the content 10 right and 5 up.
                int offsetX = currentX - lastX;
                int offsetY = currentY - lastY;
                ((View) getParent()).scrollBy(-offsetX, -offsetY);
                lastX = currentX;
                lastY = currentY;
                break;

            default:
                break;
        }
        // Returning true for every action keeps the MOVE events of the gesture coming to this
        // view.
        return true;
    }

}
