/*
 * Places its children on a circular arc around an anchor point. onMeasure works out a radius large
 * enough that neighbouring children do not overlap and sizes the view to fit that circle. onLayout
 * puts every child at the anchor when collapsed, or spreads them evenly from startAngle to
 * endAngle at that radius when expanded. The setters and the attribute constructor change the
 * angles, child size or padding and request a new layout.
 */
package com.cyleto.maxtouch.view.floatmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.AttrRes;

public class ArcLayout extends ViewGroup {
	private int childPadding = 5;
	private int edgePadding = 10;

	private float startAngle = 270;
	private float endAngle = 360;

	private int radius;
	private Context context;
	/**
	 * Set by ArcMenu.toggle; when false, onLayout uses radius 0 so all children stack on the
	 * anchor point.
	 */
	boolean expanded = false;
	private int childSize;

	public ArcLayout(Context context) {
		super(context);
		this.context=context;
	}

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					AttrRes.ArcLayoutStyleable.ArcLayout, 0, 0);

			// Attribute indexes are 0 for padding, 1 for child size, 2 for start angle and 3 for
			// end angle; the one-argument constructor leaves childSize at 0.
			startAngle = a.getFloat(2, 270.0f);
			endAngle = a.getFloat(3, 360.0f);
			childSize = a.getDimensionPixelSize(1, 0);
			childSize = Math.max(childSize, 0);

			childPadding = a.getDimensionPixelSize(0, 2);
			a.recycle();
		}
		
		this.context=context;
	}

	public final void setAngleRange(float fromDegrees, float toDegrees) {
		if (this.startAngle != fromDegrees || this.endAngle != toDegrees) {
			this.startAngle = fromDegrees;
			this.endAngle = toDegrees;

			requestLayout();
		}
	}

	public int getChildSize() {
		return childSize;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offsetX;
		// The anchor sits on the right edge when the application's panelHeight equals 401 and on
		// the left edge otherwise, always at half the height.
		if(((ArcherTouchApplication)context.getApplicationContext()).panelHeight==401){
			offsetX=getWidth();
		}else{
			offsetX=0;
		}
		
		int offsetY = getHeight() / 2;
		int tmpRadius = expanded ? radius : 0;
		int itemCount = getChildCount();
		// With a single child the float division by zero gives no usable step, but only startAngle
		// is used before the loop ends. Example: 270 to 360 with 4 children gives 30°, so the
		// angles are 270, 300, 330 and 360, fanning from straight above the anchor to its right.
		float angleDelay = (endAngle - startAngle) / (itemCount - 1);

		float angle = startAngle;
		for (int i = 0; i < itemCount; i++) {
			View item = getChildAt(i);
			int itemSize = childSize;

			double section = Math.toRadians(angle);
			double xf = offsetX + tmpRadius * Math.cos(section);
			double yf = offsetY + tmpRadius * Math.sin(section);

			Rect frame = new Rect((int) (xf - itemSize / 2), (int) (yf - itemSize / 2), (int) (xf + itemSize / 2), (int) (yf + itemSize / 2));
			angle += angleDelay;

			item.layout(frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float degrees = Math.abs(endAngle - startAngle);
		int itemCount = getChildCount();
		int itemSize = childSize;
		int itemPadding = childPadding;
		int minRadius = 100;
		if(itemCount >= 2) {
			// The radius is the one at which the chord between neighbours equals childSize plus
			// padding, with 100 as the floor. For example, size 100, padding 5, 90° and 4 children
			// give 52 / sin(15°) ≈ 200, and the view measures 200*2+100+5+20 = 525.
			int minRadius2 = (itemSize + itemPadding) / 2;
			double angle = Math.toRadians(degrees / (itemCount - 1) / 2);
			minRadius = (int) (minRadius2 / Math.sin(angle));
			minRadius = Math.max(minRadius, 100);
		}
		
		radius = minRadius;
		
		int actialSize = minRadius * 2 + itemSize + itemPadding + edgePadding * 2;
		setMeasuredDimension(actialSize, actialSize);

		int iCount = getChildCount();
		for (int i = 0; i < iCount; i++) {
			View child = getChildAt(i);
			// Every child is forced to exactly childSize by childSize, whatever its own layout
			// params say.
			child.measure(MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY));
		}
	}

	public void setChildPadding(int childPadding) {
		// Negative padding and non-positive sizes are ignored, and an unchanged value does not
		// trigger a relayout.
		if (this.childPadding != childPadding && childPadding >= 0) {
			this.childPadding = childPadding;
			requestLayout();
		}
	}

	public void setChildSize(int childSize) {
		if (this.childSize != childSize && childSize > 0) {
			this.childSize = childSize;
			requestLayout();
		}
	}
}
