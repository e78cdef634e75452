/*
 * Makes the fragment's search button visible and plays the slide-and-fade-in animation on it; it
 * does not change searchEnabled.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class ContactsShowAdRunnable implements Runnable {

    final ContactsFragment fragment;

    ContactsShowAdRunnable(ContactsFragment contactsFragment) {
        fragment = contactsFragment;
    }

    @Override
    public void run() {
        // Nothing checks whether the button is already visible, so running this twice replays the
        // animation.
        fragment.searchButton.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_in);
        fragment.searchButton.startAnimation(animation);
    }

}
