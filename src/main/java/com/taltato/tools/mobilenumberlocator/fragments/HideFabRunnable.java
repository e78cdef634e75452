/*
 * Runs 100 ms after hideFab posts it: the fab is set GONE and plays slide_and_fade_out, and
 * HideFabAnimationListener enables search when that animation ends.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class HideFabRunnable implements Runnable {
    final IsdCodeListFragment fragment;

    HideFabRunnable(IsdCodeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fab.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_out);
        // searchEnabled stays false until the animation completes, so ScrollListener still reacts
        // to scrolling in the meantime.
        animation.setAnimationListener(new HideFabAnimationListener(this));
        fragment.fab.startAnimation(animation);
    }
}
