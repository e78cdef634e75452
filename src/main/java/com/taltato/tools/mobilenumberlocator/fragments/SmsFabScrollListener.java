/*
 * Scroll listener that hides the SMS list's search FAB with a slide-out animation when the first
 * visible row moves further down the list. It shows the FAB again with a slide-in when that row
 * moves back up. It does nothing while the fragment's search is active.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.taltato.tools.mobilenumberlocator.R;

class SmsFabScrollListener implements AbsListView.OnScrollListener {
    final SmsLogFragment fragment;
    private int lastFirstVisibleItem;

    SmsFabScrollListener(SmsLogFragment smsLogFragment) {
        this.fragment = smsLogFragment;
        this.lastFirstVisibleItem = 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!(this.fragment.searchActive)) {
            // The direction comes from comparing with the previous first visible position: 3 after
            // 2 means scrolling down, so the FAB hides, and an unchanged position leaves it alone.
            if (this.lastFirstVisibleItem < firstVisibleItem) {
                if (this.fragment.searchFab.getVisibility() == View.VISIBLE) {
                    this.fragment.searchFab.setVisibility(View.GONE);
                    this.fragment.searchFab.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_slide_out_bottom));
                }
            } else if (this.lastFirstVisibleItem > firstVisibleItem) {
                if (this.fragment.searchFab.getVisibility() != View.VISIBLE) {
                    this.fragment.searchFab.setVisibility(View.VISIBLE);
                    this.fragment.searchFab.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_slide_in_bottom));
                }
            }
            // The position is tracked only outside search, so the first scroll after a search
            // compares against the value from before it.
            this.lastFirstVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
