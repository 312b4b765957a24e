/*
 * A plain View whose onDraw override is empty, so it shows only what View itself draws, such as
 * its background.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SignView extends View {

	private Paint	paint = new Paint();


	public SignView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {

	}


}
