/*
 * A View with no drawing of its own that measures itself with the standard default rule and keeps
 * the result in two fields.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FloatingView extends View {
	private int measuredWidth;
	private int measuredHeight;

	public FloatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
	}

	protected void onMeasure(int paramInt1, int paramInt2) {
		// getDefaultSize returns the spec size for AT_MOST and EXACTLY and the suggested minimum
		// only for UNSPECIFIED. For example, AT_MOST 300 yields 300, so wrap_content fills the
		// available space.
		this.measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), paramInt1);
		this.measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), paramInt2);
		setMeasuredDimension(this.measuredWidth, this.measuredHeight);
	}
}
