package com.cyleto.maxtouch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ExpandListview extends ListView {

	public ExpandListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	   // Measures with the largest possible height so all items are shown
	   protected void onMeasure(int paramInt1, int paramInt2)
	   {
	     // 536870911 is Integer.MAX_VALUE >> 2, which leaves the top two bits of the int free for
	     // the AT_MOST mode.
	     super.onMeasure(paramInt1, View.MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
	   }

}
