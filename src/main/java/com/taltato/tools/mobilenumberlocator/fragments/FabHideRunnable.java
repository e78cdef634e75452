/*
 * Hides the floating search button: it sets the button's visibility to gone first, then plays a
 * slide-and-fade-out animation on it, with an AnimationEndListener given this runnable.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class FabHideRunnable implements Runnable {
    final CallLogPageFragment fragment;

    FabHideRunnable(CallLogPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fab.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_out);
        animation.setAnimationListener(new AnimationEndListener(this));
        fragment.fab.startAnimation(animation);
    }
}
