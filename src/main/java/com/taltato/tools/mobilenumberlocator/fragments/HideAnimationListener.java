/*
 * Waits for the search fab's hide animation to end, then puts the host into search mode and
 * invalidates its menu so it is rebuilt; start and repeat events do nothing.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final HideViewRunnable parent;

    HideAnimationListener(HideViewRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.host.searchActive = true;
        this.parent.host.invalidateMenu();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
