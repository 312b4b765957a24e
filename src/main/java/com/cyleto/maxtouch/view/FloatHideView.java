/*
 * An ImageView that can replace its image with a 7 dp vertical line along its left or right edge,
 * drawn in a color given as a string. Each setter updates its field and invalidates, so the next
 * onDraw uses the new state.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlerex.bigbang.util.DensityUtil;

public class FloatHideView extends ImageView {
  /**
   * Parsed by Color.parseColor on every draw, so it must be in a form that method accepts, such as
   * #RRGGBB. An unparsable value throws IllegalArgumentException while drawing.
   */
  private String color = "#0288fa";
  private boolean leftOrRight = true;
  boolean showLine = false;

  public FloatHideView(Context ctx) {
    super(ctx);
  }

  public FloatHideView(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
  }

  public FloatHideView(Context ctx, AttributeSet attrs, int defStyle) {
    super(ctx, attrs, defStyle);
  }

  public final void setShowLine(boolean show) {
    this.showLine = show;
    invalidate();
  }

  protected void onDraw(Canvas canvas) {
    if (this.showLine) {
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStrokeWidth(DensityUtil.dpToPx(7.0F, getContext()));
      paint.setColor(Color.parseColor(this.color));
      // The stroke is centered on its x, so at x = 0 or x = getWidth() only half its width, 3.5
      // dp, falls inside the view.
      if (this.leftOrRight)
        canvas.drawLine(0.0F, 0.0F, 0.0F, getHeight(), paint);
      else
        canvas.drawLine(getWidth(), 0.0F, getWidth(), getHeight(), paint);
    }
    else {
      super.onDraw(canvas);
    }
  }

  public void setColor(String color) {
    this.color = color;
    invalidate();
  }

  public void setLeftOrRight(boolean leftOrRight) {
    this.leftOrRight = leftOrRight;
    invalidate();
  }
}
