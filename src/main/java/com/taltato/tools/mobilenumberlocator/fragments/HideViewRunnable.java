/*
 * Hides the host's search fab by setting it GONE and playing the slide-and-fade-out animation on
 * it.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class HideViewRunnable implements Runnable {
    final SmsLogFragment host;

    HideViewRunnable(SmsLogFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Search mode is set only when the fade-out finishes, in HideAnimationListener.
        this.host.searchFab.setVisibility(View.GONE);
        Animation slideAndFadeOutAnimation = AnimationUtils.loadAnimation(this.host.getActivity(), R.anim.slide_and_fade_out);
        // The listener is attached before startAnimation, so it gets the end event that turns on
        // search mode.
        slideAndFadeOutAnimation.setAnimationListener(new HideAnimationListener(this));
        this.host.searchFab.startAnimation(slideAndFadeOutAnimation);
    }
}
