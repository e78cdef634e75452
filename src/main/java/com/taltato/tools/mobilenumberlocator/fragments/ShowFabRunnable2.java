package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.taltato.tools.mobilenumberlocator.R;

class ShowFabRunnable2 implements Runnable {
	final CodeListFragment2 fragment;

	ShowFabRunnable2(CodeListFragment2 codeListFragment2) {
		fragment = codeListFragment2;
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
