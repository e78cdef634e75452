/*
 * Hides the search button of a StdCodeListFragment when its list scrolls down and shows it again
 * when it scrolls up, each time with a slide animation. It compares the first visible item with
 * the one recorded on the previous call. It does nothing while the fragment's search view is
 * shown.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.taltato.tools.mobilenumberlocator.R;

class FabScrollListener implements AbsListView.OnScrollListener {
	private int previousFirstVisibleItem;
	final StdCodeListFragment fragment;
	
	FabScrollListener(StdCodeListFragment stdCodeListFragment) {
		fragment = stdCodeListFragment;
		previousFirstVisibleItem = 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!fragment.searchVisible) {
			if (this.previousFirstVisibleItem < firstVisibleItem) {
				if (fragment.searchFab.getVisibility() == View.VISIBLE) {
					fragment.searchFab.setVisibility(View.GONE);
					fragment.searchFab.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_slide_out_bottom));
				}
				// Scrolling down
			} else if (this.previousFirstVisibleItem > firstVisibleItem) {
				if (fragment.searchFab.getVisibility() != View.VISIBLE) {
					fragment.searchFab.setVisibility(View.VISIBLE);
					fragment.searchFab.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_slide_in_bottom));
				}
				// Scrolling up
			}
			// Updated only outside search mode, so the first scroll after a search is compared
			// with the position recorded before the search started.
			this.previousFirstVisibleItem = firstVisibleItem;
		}
	}
}
