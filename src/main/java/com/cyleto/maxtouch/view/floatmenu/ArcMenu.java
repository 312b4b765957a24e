/*
 * Wraps an ArcLayout inflated from R.layout.arc_menu and exposes it as a menu. The attribute
 * constructor reads the angles, item size and padding and passes them through ArcLayout's setters,
 * so invalid values are dropped there. toggle flips the layout between stacked and spread-out,
 * addItem adds clickable children, and getItems returns them as a list.
 */
package com.cyleto.maxtouch.view.floatmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyleto.maxtouch.AttrRes;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public class ArcMenu extends RelativeLayout {
	private ArcLayout arcLayout;

	public ArcMenu(Context context) {
		super(context);
		initView(context);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, AttrRes.ArcLayoutStyleable.ArcLayout, 0, 0);

			float fromAngle = a.getFloat(2, 270.0f);
			float toAngle = a.getFloat(3, 360.0f);
			arcLayout.setAngleRange(fromAngle, toAngle);

			// Falls back to the layout's current child size, so a missing attribute keeps that
			// value.
			int size = a.getDimensionPixelSize(1, arcLayout.getChildSize());
			arcLayout.setChildSize(size);

			int padding = a.getDimensionPixelSize(0, 0);
			arcLayout.setChildPadding(padding);

			a.recycle();
		}
	}

	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.arc_menu, this);
		arcLayout = (ArcLayout) findViewById(R.id.item_layout);
	}

	public final void toggle() {
		// Flipping the flag only changes the result of the next layout pass, so requestLayout is
		// needed to move the items.
		arcLayout.expanded = !arcLayout.expanded;

		arcLayout.requestLayout();
		arcLayout.invalidate();
	}

	public final void setAngleRange(int paramInt1, int paramInt2) {
		arcLayout.setAngleRange(paramInt1, paramInt2);
	}

	public final void addItem(View paramView, final View.OnClickListener paramOnClickListener) {
		arcLayout.addView(paramView);

		// The wrapper allows a null listener: clicks on that item then do nothing.
		paramView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				if (paramOnClickListener != null)
					paramOnClickListener.onClick(view);
			}
		});
	}

	public List<View> getItems() {
		// Returns null only when the inflated layout had no ArcLayout under item_layout; otherwise
		// it returns a new list of the children at the time of the call.
		List<View> views = null;
		if (arcLayout != null) {
			views = new ArrayList<View>();
			for (int i = 0; i < arcLayout.getChildCount(); i++) {
				views.add(arcLayout.getChildAt(i));
			}
		}
		return views;
	}

}
