/*
 * Shows the host's search fab again by making it visible and playing the slide-and-fade-in
 * animation, the reverse of HideViewRunnable, without changing search mode or the menu.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class ShowViewRunnable implements Runnable {
    final SmsLogFragment host;

    ShowViewRunnable(SmsLogFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // The fab is made visible before the slide-and-fade-in starts.
        this.host.searchFab.setVisibility(View.VISIBLE);
        this.host.searchFab.startAnimation(AnimationUtils.loadAnimation(this.host.getActivity(), R.anim.slide_and_fade_in));
    }
}
