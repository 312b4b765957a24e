/*
 * At the end of an animation, returns a ClipboardItemgroup's cached layout height to wrap content
 * (-2), reapplies it, then lets the next animation start through canAnimate.
 */
package com.cyleto.maxtouch.clipboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class HeightEndListener extends AnimatorListenerAdapter {
    final ClipboardItemgroup itemgroup;

    public HeightEndListener(ClipboardItemgroup itemgroup) {
        this.itemgroup = itemgroup;
    }

    public final void onAnimationEnd(Animator animator) {
        itemgroup.layoutParams.height = -2;
        itemgroup.setLayoutParams(itemgroup.layoutParams);
        itemgroup.canAnimate = true;
    }
}
