/*
 * Hides the floating button when the list scrolls down and shows it when the list scrolls up,
 * judged by the change in the first visible index. Each change plays a slide animation and happens
 * only if the button is not already in that state. For example, 2 to 5 hides the button, 5 to 3
 * shows it, and no change does nothing. In search mode nothing happens and the last index is not
 * updated, so the next comparison uses the index from before the search.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.taltato.tools.mobilenumberlocator.R;

class ListScrollListener implements AbsListView.OnScrollListener {

    final CallLogPageFragment owner;
    private int lastFirstVisibleItem = 0;

    ListScrollListener(CallLogPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!owner.searchVisible) {
            if (lastFirstVisibleItem < firstVisibleItem) {
                if (owner.fab.getVisibility() == View.VISIBLE) {
                    owner.fab.setVisibility(View.GONE);
                    owner.fab.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), R.anim.abc_slide_out_bottom));
                }
            } else if (lastFirstVisibleItem > firstVisibleItem) {
                if (owner.fab.getVisibility() != View.VISIBLE) {
                    owner.fab.setVisibility(View.VISIBLE);
                    owner.fab.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), R.anim.abc_slide_in_bottom));
                }
            }

            lastFirstVisibleItem = firstVisibleItem;
        }
    }
}
