/*
 * Background task started by the StdCodeListFragment search button while items are selected.
 * doInBackground asks LocatorDatabase for code IDs based on the current selection and stores them
 * in matchedIds. onPostExecute then adds them to the selection on the UI thread, or clears the
 * selection when the set is empty, and refreshes the list.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashSet;

class SelectionRefreshTask extends LoadingTask {
	private HashSet matchedIds;
	final StdCodeListFragment fragment;

	public SelectionRefreshTask(StdCodeListFragment stdCodeListFragment) {
		super(stdCodeListFragment.getActivity());
		this.fragment = stdCodeListFragment;
	}

	protected Void loadCheckedIds(Void... params) {
		LocatorDatabase database = LocatorDatabase.getInstance(fragment.getActivity());
		matchedIds = database.getStdCodesExcluding(fragment.selectionManager.getSelectedIds());
		return null;
	}

	protected void applySelection(Void param) {
		super.onPostExecute(param);
		// Skipped when the activity is not visible or the query gave null. The set is still
		// emptied below whenever it holds entries.
		if (CallerInfoApplication.isActivityVisible() && matchedIds != null) {
			if (matchedIds.isEmpty()) {
				fragment.selectionManager.clearSelection();
			} else {
				fragment.selectionManager.addSelection(matchedIds);
			}
			if (fragment.adapter != null) {
				fragment.adapter.notifyDataSetChanged();
			}
		}
		if (matchedIds != null && !matchedIds.isEmpty()) {
			matchedIds.clear();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCheckedIds((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		applySelection((Void) result);
	}
}
