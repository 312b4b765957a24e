package com.cyleto.maxtouch.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

final class FadeInAnimatorListener extends AnimatorListenerAdapter {
    final TouchFloatView owner;

    FadeInAnimatorListener(TouchFloatView touchFloatView) {
        this.owner = touchFloatView;
    }

    /**
     * Shows the selected item first, so the new image is in place before hideView fades from alpha
     * 0 to the set transparency over 300 ms.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        owner.showItem(owner.getApplication().selectedItem, 1);

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(owner.hideView, "alpha", 0, owner.getApplication().bubbleAlpha);
        fadeInAnimator.setDuration(300);
        fadeInAnimator.start();
    }
}
