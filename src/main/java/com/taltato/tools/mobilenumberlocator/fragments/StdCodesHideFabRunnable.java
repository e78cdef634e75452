/*
 * Hides the search button of a StdCodeListFragment and plays its slide-and-fade-out animation. The
 * attached listener switches the fragment into search mode when the animation finishes.
 * enterSearchMode posts this runnable with a 100 ms delay.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class StdCodesHideFabRunnable implements Runnable {
	final StdCodeListFragment fragment;

	StdCodesHideFabRunnable(StdCodeListFragment stdCodeListFragment) {
		fragment = stdCodeListFragment;
	}

	@Override
	public void run() {
		fragment.searchFab.setVisibility(View.GONE);
		Animation hideAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_out);
		// The listener is attached before the animation starts, so its end event reaches the
		// listener.
		hideAnimation.setAnimationListener(new StdCodesHideFabAnimationListener(this));
		fragment.searchFab.startAnimation(hideAnimation);
	}
}
