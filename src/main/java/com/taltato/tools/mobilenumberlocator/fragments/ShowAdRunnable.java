/*
 * Makes the fragment's fab visible and plays the slide_and_fade_in animation on it. The animation
 * is loaded through the fragment's activity, which must still be attached when this runs.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class ShowAdRunnable implements Runnable {
    final CallLogPageFragment fragment;

    ShowAdRunnable(CallLogPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fab.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_in);
        fragment.fab.startAnimation(anim);
    }
}
