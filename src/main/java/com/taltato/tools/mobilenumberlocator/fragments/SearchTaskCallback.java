/*
 * Listener for the selection refresh task. When a result arrives it clears the fragment's
 * searchTask reference, so the search button can start a new task.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

class SearchTaskCallback implements TaskCallback {
	final StdCodeListFragment fragment;

	SearchTaskCallback(StdCodeListFragment stdCodeListFragment) {
		this.fragment = stdCodeListFragment;
	}

	@Override
	public void onResult(Object nothing) {
		clearSearchTask((Void) nothing);
	}

	public void clearSearchTask(Void nothing) {
		fragment.searchTask = null;
	}

}
