/*
 * Hides the fab when the list scrolls down and shows it again when the list scrolls up, comparing
 * each first visible position with the previous one. Nothing happens while search is open.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.taltato.tools.mobilenumberlocator.R;

class ScrollListener implements AbsListView.OnScrollListener {
    final IsdCodeListFragment fragment;

    private int lastFirstVisibleItem;

    ScrollListener(IsdCodeListFragment fragment) {
        this.fragment = fragment;
        lastFirstVisibleItem = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!fragment.searchEnabled) {
            // Example: a first visible position going from 3 to 5 hides a visible fab with a
            // slide-out, and going from 5 to 2 shows a hidden one with a slide-in. An unchanged
            // position does neither.
            if(lastFirstVisibleItem < firstVisibleItem) {
                if (fragment.fab.getVisibility() == View.VISIBLE) {
                    fragment.fab.setVisibility(View.GONE);
                    fragment.fab.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
                            R.anim.abc_slide_out_bottom));
                }
            }
            else if(lastFirstVisibleItem > firstVisibleItem) {
                if (fragment.fab.getVisibility() != View.VISIBLE) {
                    fragment.fab.setVisibility(View.VISIBLE);
                    fragment.fab.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
                            R.anim.abc_slide_in_bottom));
                }
            }
            // Updated only outside search, so after search closes the next comparison uses the
            // position from before search opened.
            lastFirstVisibleItem = firstVisibleItem;
        }
    }
}
