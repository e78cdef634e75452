package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class HideFabRunnable2 implements Runnable {
	final CodeListFragment2 fragment;

	HideFabRunnable2(CodeListFragment2 codeListFragment2) {
		fragment = codeListFragment2;
	}

	@Override
	public void run() {
		// The button is set to GONE before the animation starts. Search mode begins only in the
		// animation's end listener.
		fragment.searchFab.setVisibility(View.GONE);
		Animation hideAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_and_fade_out);
		hideAnimation.setAnimationListener(new HideFabAnimationListener2(this));
		fragment.searchFab.startAnimation(hideAnimation);
	}
}
