/*
 * When the search button's hide animation ends, marks the fragment as being in search mode and
 * rebuilds its menu so the search view appears. Start and repeat events are ignored.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.animation.Animation;

class StdCodesHideFabAnimationListener implements Animation.AnimationListener {
	final StdCodesHideFabRunnable hideRunnable;

	StdCodesHideFabAnimationListener(StdCodesHideFabRunnable hideLogFragmentRunnable) {
		hideRunnable = hideLogFragmentRunnable;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		hideRunnable.fragment.searchVisible = true;
		hideRunnable.fragment.refreshActionBar();
	}
}
