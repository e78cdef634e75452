package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

class SearchTaskCallback implements TaskCallback {
	final CodeListFragment2 fragment;

	SearchTaskCallback(CodeListFragment2 codeListFragment2) {
		this.fragment = codeListFragment2;
	}

	@Override
	public void onResult(Object nothing) {
		clearSearchTask((Void) nothing);
	}

	/**
	 * Clearing searchTask lets the next button tap start a new SelectionRefreshTask.
	 */
	public void clearSearchTask(Void nothing) {
		fragment.searchTask = null;
	}

}
