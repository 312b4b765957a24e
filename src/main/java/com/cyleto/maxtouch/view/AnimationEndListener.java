/*
 * Animation listener that hides the owning TouchFloatView's hideView by setting it GONE when an
 * animation ends, because the constructor fixes showOnEnd at false.
 */
package com.cyleto.maxtouch.view;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    final boolean showOnEnd;
    final TouchFloatView owner;

    public AnimationEndListener(TouchFloatView touchFloatView) {
        this.owner = touchFloatView;
        // Fixed at false here, so onAnimationEnd always takes the branch that sets an existing
        // hideView to GONE.
        showOnEnd = false;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        if (showOnEnd) {
            if (owner.hideView == null) {
                owner.hideView.setVisibility(View.VISIBLE);
                return;
            }
        } else if (owner.hideView != null) {
            owner.hideView.setVisibility(View.GONE);
            return;
        }
        owner.hideView.setVisibility(View.VISIBLE);
    }
}
