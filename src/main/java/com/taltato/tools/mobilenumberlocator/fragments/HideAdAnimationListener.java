/*
 * Finishes hiding the search button: when the hide animation ends, it sets the fragment's
 * searchEnabled flag and then ends the fragment's action mode.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.animation.Animation;

    class HideAdAnimationListener implements Animation.AnimationListener {

        final HideAdRunnable hideAd;

        HideAdAnimationListener(HideAdRunnable hideAdRunnable) {
            hideAd = hideAdRunnable;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Once this is true, ContactsScrollListener no longer shows or hides the search button.
            hideAd.fragment.searchEnabled = true;
            // Runs after the flag is set, so the scroll listener is already inactive.
            hideAd.fragment.finishActionMode();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
