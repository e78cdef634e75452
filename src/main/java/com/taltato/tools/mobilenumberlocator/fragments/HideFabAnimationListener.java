/*
 * Finishes opening search once the fab's slide-out animation ends: it turns searchEnabled on and
 * invalidates the menu, so onCreateOptionsMenu shows the search item expanded and hides the dial
 * item.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.animation.Animation;

class HideFabAnimationListener implements Animation.AnimationListener {
    final HideFabRunnable hideRunnable;

    HideFabAnimationListener(HideFabRunnable hideRunnable) {
        this.hideRunnable = hideRunnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        hideRunnable.fragment.searchEnabled = true;
        hideRunnable.fragment.updateActionBar();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
