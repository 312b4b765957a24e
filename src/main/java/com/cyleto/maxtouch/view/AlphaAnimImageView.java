/*
 * An ImageView holding a visibleAfterAnim flag and an animation listener that reads it when an
 * animation ends: true leaves the view VISIBLE, false sets it GONE.
 */
package com.cyleto.maxtouch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AlphaAnimImageView extends ImageView {
	
	/**
	 * Read only at animation end. It is false by default, so the view ends GONE, which also frees
	 * its layout space.
	 */
	private boolean visibleAfterAnim = false;
	private Context context;

	public AlphaAnimImageView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
	}

	public AlphaAnimImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.context = paramContext;
	}
	
	// Shows or hides the view once an animation has finished
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public final void onAnimationStart(Animation paramAnimation) {}
		@Override
		public final void onAnimationRepeat(Animation paramAnimation) {}
		@Override
		public final void onAnimationEnd(Animation paramAnimation) {
			// The return skips the GONE call below, so each end event sets exactly one visibility.
			if (AlphaAnimImageView.this.visibleAfterAnim) {
				setVisibility(VISIBLE);
				return;
			}
			setVisibility(GONE);
		}
	};

}
