/*
 * For each frame of an integer ValueAnimator, sets a ClipboardItemgroup's cached layout width to
 * the animated value, reapplies those params so it relayouts, and invalidates it so the card
 * redraws.
 */
package com.cyleto.maxtouch.clipboard.view;

import android.animation.ValueAnimator;

public final class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ClipboardItemgroup itemgroup;

    public WidthUpdateListener(ClipboardItemgroup itemgroup) {
        this.itemgroup = itemgroup;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer animatedValue = (Integer) valueAnimator.getAnimatedValue();
        itemgroup.layoutParams.width = animatedValue;
        itemgroup.setLayoutParams(itemgroup.layoutParams);
        itemgroup.invalidate();
    }
}
