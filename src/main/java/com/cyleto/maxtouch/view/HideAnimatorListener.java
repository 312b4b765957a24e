/*
 * Calls owner.finishGesture when the attached animator ends; a cancelled animator also ends, so it
 * runs then too.
 */
package com.cyleto.maxtouch.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class HideAnimatorListener extends AnimatorListenerAdapter {
    final TouchFloatView owner;

    HideAnimatorListener(TouchFloatView touchFloatView) {
        this.owner = touchFloatView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.finishGesture();
    }
}
