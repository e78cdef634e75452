/*
 * Hides the fragment's search button when the contacts list scrolls down and shows it again when
 * it scrolls up, each with a slide animation, but only while the fragment's searchEnabled flag is
 * false.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.taltato.tools.mobilenumberlocator.R;

class ContactsScrollListener implements AbsListView.OnScrollListener {

    final ContactsFragment fragment;
    /**
     * First visible item position from the previous callback; it starts at 0, so the first scroll
     * past the top hides the button.
     */
    private int lastScrollY = 0;

    ContactsScrollListener(ContactsFragment contactsFragment) {
        fragment = contactsFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Once searchEnabled is set, lastScrollY also stops updating, so it keeps the position
        // from before search began.
        if (!fragment.searchEnabled) {
            if (lastScrollY < firstVisibleItem) {
                // scrolling down: hide the search button
                if (fragment.searchButton.getVisibility()
                        == View.VISIBLE) {
                    // The visibility check keeps repeated callbacks in one direction from
                    // replaying the animation.
                    fragment.searchButton.setVisibility(View.GONE);
                    fragment.searchButton.startAnimation(AnimationUtils
                            .loadAnimation(fragment.getActivity(), R.anim.abc_slide_out_bottom));
                }
            }

            if (lastScrollY > firstVisibleItem) {
                // scrolling up: show the search button
                if (fragment.searchButton.getVisibility()
                        != View.VISIBLE) {
                    fragment.searchButton.setVisibility(View.VISIBLE);
                    fragment.searchButton.startAnimation(AnimationUtils
                            .loadAnimation(fragment.getActivity(), R.anim.abc_slide_in_bottom));
                }
            }
            lastScrollY = firstVisibleItem;
        }
    }
}
