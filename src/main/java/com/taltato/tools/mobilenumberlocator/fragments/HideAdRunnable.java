package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

    /**
     * Hides the search button with a slide-and-fade-out. searchEnabled is set only when that
     * animation ends, so ContactsScrollListener keeps reacting until then.
     */
    class HideAdRunnable implements Runnable {

        final ContactsFragment fragment;

        HideAdRunnable(ContactsFragment contactsFragment) {
            fragment = contactsFragment;
        }

        @Override
        public void run() {
            fragment.searchButton.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_out);
            animation.setAnimationListener(new HideAdAnimationListener(this));
            fragment.searchButton.startAnimation(animation);
        }
    }
