package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.animation.Animation;

class HideFabAnimationListener2 implements Animation.AnimationListener {
	final HideFabRunnable2 hideRunnable;

	HideFabAnimationListener2(HideFabRunnable2 hideLogFragmentRunnable) {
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
		// Search mode starts only here, after the hide animation; the menu refresh then shows and
		// expands the search view.
		hideRunnable.fragment.searchVisible = true;
		hideRunnable.fragment.refreshActionBar();
	}
}
