/*
 * Moves the owner's overlay window vertically on each animator frame by writing the animated value
 * into layoutParams.y and reapplying the params through windowManager.
 */
package com.cyleto.maxtouch.view;

import android.animation.ValueAnimator;

final class YPositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TouchFloatView owner;

    YPositionUpdateListener(TouchFloatView touchFloatView) {
        this.owner = touchFloatView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Integer values, as ValueAnimator.ofInt does; float values fail
        // this cast.
        int animatedY = (Integer) animation.getAnimatedValue();

        owner.layoutParams.y = animatedY;
        owner.windowManager.updateViewLayout(owner, owner.layoutParams);
    }
}
