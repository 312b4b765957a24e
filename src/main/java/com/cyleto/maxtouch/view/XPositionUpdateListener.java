/*
 * Moves the owner's overlay window sideways on each animator frame by writing the animated value
 * into layoutParams.x and reapplying the params through windowManager.
 */
package com.cyleto.maxtouch.view;

import android.animation.ValueAnimator;

final class XPositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TouchFloatView owner;

    XPositionUpdateListener(TouchFloatView touchFloatView) {
        this.owner = touchFloatView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Integer values, as ValueAnimator.ofInt does; float values fail
        // this cast.
        int animatedX = (Integer) animation.getAnimatedValue();

        owner.layoutParams.x = animatedX;
        owner.windowManager.updateViewLayout(owner, owner.layoutParams);
    }
}
