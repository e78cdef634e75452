/*
 * Posted by showFab with a 100 ms delay, it makes the fab visible and plays slide_and_fade_in; it
 * needs no listener because showFab has already turned search off.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class ShowFabRunnable implements Runnable {
    final IsdCodeListFragment fragment;

    ShowFabRunnable(IsdCodeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fab.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_in);
        fragment.fab.startAnimation(animation);
    }
}
