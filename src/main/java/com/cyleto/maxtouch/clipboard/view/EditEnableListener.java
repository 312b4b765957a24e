/*
 * At the end of an animation, re-allows animation on a ClipboardItemgroup, sets its cached layout
 * height back to wrap content (-2), reapplies it and enables the editor for typing.
 */
package com.cyleto.maxtouch.clipboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EditEnableListener extends AnimatorListenerAdapter {
    final ClipboardItemgroup itemgroup;


    public EditEnableListener(ClipboardItemgroup itemgroup) {
        this.itemgroup = itemgroup;
    }

    public final void onAnimationEnd(Animator animator) {
        itemgroup.canAnimate = true;
        itemgroup.layoutParams.height = -2;
        itemgroup.setLayoutParams(itemgroup.layoutParams);
        itemgroup.editText.setEnabled(true);
    }
}
