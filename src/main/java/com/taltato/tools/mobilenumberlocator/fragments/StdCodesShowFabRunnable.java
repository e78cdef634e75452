/*
 * Brings the floating search button back when search closes by making it visible and playing the
 * slide-and-fade-in animation.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class StdCodesShowFabRunnable implements Runnable {
	final StdCodeListFragment fragment;

	StdCodesShowFabRunnable(StdCodeListFragment stdCodeListFragment) {
		fragment = stdCodeListFragment;
	}

	@Override
	public void run() {
		// This runs 100 ms after search mode ends.
		fragment.searchFab.setVisibility(View.VISIBLE);
		// No end listener is needed, since exitSearchMode already cleared searchVisible before
		// posting this.
		Animation showAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_in);
		fragment.searchFab.startAnimation(showAnimation);
	}
}
