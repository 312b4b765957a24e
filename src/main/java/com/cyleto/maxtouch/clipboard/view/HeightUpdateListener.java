/*
 * On each frame of an integer ValueAnimator, writes the animated value into a ClipboardItemgroup's
 * cached layout height, reapplies the params to relayout it, and invalidates so its card redraws.
 */
package com.cyleto.maxtouch.clipboard.view;

import android.animation.ValueAnimator;

public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ClipboardItemgroup itemgroup;

    public HeightUpdateListener(ClipboardItemgroup itemgroup) {
        this.itemgroup = itemgroup;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer animatedValue = (Integer) valueAnimator.getAnimatedValue();
        itemgroup.layoutParams.height = animatedValue;
        itemgroup.setLayoutParams(itemgroup.layoutParams);
        itemgroup.invalidate();
    }
}
