package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.taltato.tools.mobilenumberlocator.R;

class StdCodesShowFabRunnable implements Runnable {
	final StdCodeListFragment fragment;

	StdCodesShowFabRunnable(StdCodeListFragment stdCodeListFragment) {
		fragment = stdCodeListFragment;
	}

	@Override
	public void run() {
		// ListView.VISIBLE is the View.VISIBLE constant that ListView inherits. This runs 100 ms
		// after search mode ends.
		fragment.searchFab.setVisibility(ListView.VISIBLE);
		Animation showAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_in);
		fragment.searchFab.startAnimation(showAnimation);
	}
}
